package privevex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.io.ImmutableBytesWritable;
import org.apache.hadoop.hbase.mapreduce.TableMapper;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.IntWritable;

/**
 * Turns one table row of tetrahedra into boundary faces. Each cell is one element, and only faces
 * seen once in the row are emitted.
 */
class GetBoundaryOfTetrahedraMapper
        extends TableMapper<MR_BoundaryTriangleCompact, IntWritable> {

    /**
     * Maps each face to its count in the current row.
     */
    HashMap<MR_BoundaryTriangleCompact, Integer> _triangles;

    /**
     * @return long[4]
     */
    long[] getConnectivityFromValue(Cell value) {
        long[] nodes = new long[4]; // 4 nodes per tetrahedron

        // Four big-endian longs at offsets 0 to 24.
        byte[] raw_lst_nodes = CellUtil.cloneValue(value); // Value is stored as 32 bytes/4 longs
        // A value shorter than 32 bytes cannot be read and fails here; bytes past the fourth long
        // are ignored.
        nodes[0] = Bytes.toLong(raw_lst_nodes);
        nodes[1] = Bytes.toLong(raw_lst_nodes, Long.BYTES);
        nodes[2] = Bytes.toLong(raw_lst_nodes, 2 * Long.BYTES);
        nodes[3] = Bytes.toLong(raw_lst_nodes, 3 * Long.BYTES);
        return nodes;
    }

    /**
     * Adds the four faces of one tetrahedron: 0-1-2, 1-0-3, 2-1-3 and 0-2-3.
     */
    void addTetrahedronFacesToHash(long[] tetNodes) {
        // Keys ignore node order, so a face written 0-1-2 by one tetrahedron and 1-0-2 by its
        // neighbour lands on the same entry.
        MR_BoundaryTriangleCompact tri;

        {  // Face side 0
            // Nodes 0, 1, 2
            tri = new MR_BoundaryTriangleCompact(tetNodes[0], tetNodes[1], tetNodes[2]);
            // put stores 1 and returns the old count. A face already present is then raised to old
            // + 1, so a face met twice in the row ends at 2.
            Integer prev = _triangles.put(tri, 1); // Output val is 1
            if (prev != null) {
                _triangles.put(tri, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 1
            // Nodes 1, 0, 3
            tri = new MR_BoundaryTriangleCompact(tetNodes[1], tetNodes[0], tetNodes[3]);
            Integer prev = _triangles.put(tri, 1); // Output val is 1
            if (prev != null) {
                _triangles.put(tri, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 2
            // Nodes 2, 1, 3
            tri = new MR_BoundaryTriangleCompact(tetNodes[2], tetNodes[1], tetNodes[3]);
            Integer prev = _triangles.put(tri, 1); // Output val is 1
            if (prev != null) {
                _triangles.put(tri, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 3
            // Nodes 0, 2, 3
            tri = new MR_BoundaryTriangleCompact(tetNodes[0], tetNodes[2], tetNodes[3]);
            Integer prev = _triangles.put(tri, 1); // Output val is 1
            if (prev != null) {
                _triangles.put(tri, prev + 1);  // This line is for repeated elements
            }
        }
    }

    @Override
    public void map(ImmutableBytesWritable row_key, Result value, Context context)
            throws InterruptedException, IOException {

        // A row with no cells writes nothing.
        if (value.advance()) {
            // A fresh map per row, so counts never carry over between rows.
            _triangles = new HashMap<>();

            // advance() has already moved onto the first cell, so that cell is read here, before
            // the loop, and is not skipped.
            addTetrahedronFacesToHash(getConnectivityFromValue(value.current()));
            while (value.advance()) {
                addTetrahedronFacesToHash(getConnectivityFromValue(value.current()));
            }

            // Count 1 within the row marks a candidate boundary face. Copies from other rows are
            // dropped later by the combiner or the reducer.
            for (Map.Entry<MR_BoundaryTriangleCompact, Integer> pair : _triangles.entrySet()) {
                // Counts of 2 or more are faces shared inside the row and are dropped here. For
                // example, {A,B,C,D} and {B,A,C,E} both give A-B-C, which ends at 2 and is never
                // written.
                if (pair.getValue().equals(1)) {
                    context.write(pair.getKey(), new IntWritable(1));
                }
            }
        }
    }
}
