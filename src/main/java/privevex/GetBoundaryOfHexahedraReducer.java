/*
 * Keeps only the quadrilateral faces that reach it with at most one value, so a face that two
 * hexahedra share in different input rows drops out.
 */
package privevex;

import com.google.common.collect.Iterables;

import java.io.IOException;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Reducer;

class GetBoundaryOfHexahedraReducer
        extends Reducer<MR_BoundaryQuadrilateral, IntWritable,
        MR_BoundaryQuadrilateral, IntWritable> {

    @Override
    public void reduce(MR_BoundaryQuadrilateral key, Iterable<IntWritable> lst_value,
                       Context context) throws InterruptedException, IOException {

        // Iterables.size walks all values; a count of two or more means the face was shared.
        if (Iterables.size(lst_value) <= 1) {
            context.write(key, new IntWritable(1));
        }
    }
}
