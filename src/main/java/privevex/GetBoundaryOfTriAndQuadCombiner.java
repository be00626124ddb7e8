package privevex;

import com.google.common.collect.Iterables;

import java.io.IOException;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Only exists if there is a Mapper, and the key output by the Mapper is the same
 * as the key output by the Reducer.
 */
class GetBoundaryOfTriAndQuadCombiner
        extends Reducer<MR_BoundaryLine, IntWritable,
                MR_BoundaryLine, IntWritable> {

    @Override
    public void reduce(MR_BoundaryLine key, Iterable<IntWritable> lst_value,
                       Context context) throws InterruptedException, IOException {

        // Unlike the other combiners, this keeps every edge whose value count is not exactly two,
        // including three or more.
        if (Iterables.size(lst_value) != 2) {
            context.write(key, new IntWritable(1));
        }
    }
}
