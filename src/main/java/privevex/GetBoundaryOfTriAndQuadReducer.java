/*
 * Passes through each line key whose grouped value count is anything other than two, so a line
 * that arrives from exactly two inputs is dropped from the output.
 */
package privevex;

import com.google.common.collect.Iterables;

import java.io.IOException;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Reducer;

class GetBoundaryOfTriAndQuadReducer
        extends Reducer<MR_BoundaryLine, IntWritable, MR_BoundaryLine, IntWritable> {

    public void reduce(MR_BoundaryLine key, Iterable<IntWritable> lst_value, Context context)
            throws InterruptedException, IOException {

        if (Iterables.size(lst_value) != 2) {
            context.write(key, null);
        }
    }
}
