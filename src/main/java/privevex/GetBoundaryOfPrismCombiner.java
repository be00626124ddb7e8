package privevex;

import com.google.common.collect.Iterables;

import java.io.IOException;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Only exists if there is a Mapper, and the key output by the Mapper is the same
 * as the key output by the Reducer.
 */
class GetBoundaryOfPrismCombiner
        extends Reducer<MR_Boundary2DFace, IntWritable,
                MR_Boundary2DFace, IntWritable> {

    @Override
    public void reduce(MR_Boundary2DFace key, Iterable<IntWritable> lst_value,
                       Context context) throws InterruptedException, IOException {

        // Runs zero or more times. Keys with at most one value pass on with value 1, and shared
        // faces are dropped here.
        if (Iterables.size(lst_value) <= 1) {
            context.write(key, new IntWritable(1));
        }
    }
}
