/*
 * Keeps a face only if it reaches the reducer with at most one value, so faces that two prisms
 * share across different rows are dropped.
 */
package privevex;

import com.google.common.collect.Iterables;

import java.io.IOException;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Reducer;

class GetBoundaryOfPrismReducer
        extends Reducer<MR_Boundary2DFace, IntWritable,
        MR_Boundary2DFace, IntWritable> {

    @Override
    public void reduce(MR_Boundary2DFace key, Iterable<IntWritable> lst_value,
                       Context context) throws InterruptedException, IOException {

        if (Iterables.size(lst_value) <= 1) {
            // Only the key is written here; the value is null instead of a count.
            context.write(key, null);
        }
    }
}
