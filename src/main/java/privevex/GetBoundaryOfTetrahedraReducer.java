/*
 * Keeps a compact triangle only if it reaches the reducer with at most one value, so faces that
 * two tetrahedra share are dropped.
 */
package privevex;

import com.google.common.collect.Iterables;

import java.io.IOException;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Reducer;

class GetBoundaryOfTetrahedraReducer
        extends Reducer<MR_BoundaryTriangleCompact, IntWritable,
        MR_BoundaryTriangleCompact, IntWritable> {

    @Override
    public void reduce(MR_BoundaryTriangleCompact key, Iterable<IntWritable> lst_value,
                       Context context) throws InterruptedException, IOException {

        // Iterables.size walks all values; a count of two or more means the triangle was shared.
        if (Iterables.size(lst_value) <= 1) {
            context.write(key, null);
        }
    }
}
