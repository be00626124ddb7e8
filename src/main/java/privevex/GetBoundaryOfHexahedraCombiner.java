package privevex;

import com.google.common.collect.Iterables;

import java.io.IOException;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Only exists if there is a Mapper, and the key output by the Mapper is the same
 * as the key output by the Reducer.
 */
class GetBoundaryOfHexahedraCombiner
        extends Reducer<MR_BoundaryQuadrilateral, IntWritable,
                MR_BoundaryQuadrilateral, IntWritable> {

    @Override
    public void reduce(MR_BoundaryQuadrilateral key, Iterable<IntWritable> lst_value,
                       Context context) throws InterruptedException, IOException {

        // Hadoop may run this zero or more times per key. A key with at most one value so far is
        // passed on; a key with two or more is dropped as shared.
        if (Iterables.size(lst_value) <= 1) {
            context.write(key, new IntWritable(1));
        }
    }
}
