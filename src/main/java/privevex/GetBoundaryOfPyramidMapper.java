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
 * Turns one table row of pyramids into boundary faces. Each cell is one element, and only faces
 * seen once in the row are emitted.
 */
class GetBoundaryOfPyramidMapper
        extends TableMapper<MR_Boundary2DFace, IntWritable> {

    /**
     * Maps each face to its count in the current row. The base quad and the triangles share this
     * key type.
     */
    HashMap<MR_Boundary2DFace, Integer> _faces;

    /**
     * @return long[5]
     */
    long[] getConnectivityFromValue(Cell value) {
        long[] nodes = new long[5]; // 5 nodes per pyramid

        boolean debug = false;
        if (debug) {
            byte[] qual = CellUtil.cloneQualifier(value);
            String qual_str = new String(qual);
            if (qual_str.charAt(0) != 'm') {
                PriveVex.println("ERROR getConnectivityFromValue: wrong qualifier: " + qual_str);
                return nodes;
            }
        }

        // Five big-endian longs at offsets 0 to 32. Bytes after the 40th are ignored, and a
        // shorter value makes the read throw.
        byte[] raw_lst_nodes = CellUtil.cloneValue(value); // Value is stored as 40 bytes/5 longs
        if (debug && raw_lst_nodes.length != 5 * 8) {  // 5 nodes * Long bytes
            PriveVex.println("ERROR getConnectivityFromValue: wrong value length 32 != " + raw_lst_nodes.length);
            return nodes;
        }
        // Get long at offset 0, 8, 16, 24, 32
        nodes[0] = Bytes.toLong(raw_lst_nodes);
        nodes[1] = Bytes.toLong(raw_lst_nodes, Long.BYTES);
        nodes[2] = Bytes.toLong(raw_lst_nodes, 2 * Long.BYTES);
        nodes[3] = Bytes.toLong(raw_lst_nodes, 3 * Long.BYTES);
        nodes[4] = Bytes.toLong(raw_lst_nodes, 4 * Long.BYTES);
        return nodes;
    }

    /**
     * Adds the five faces of one pyramid: quad 0-1-2-3 and four triangles that each contain node
     * 4. A neighbour's face matches only if MR_Boundary2DFace equality accepts its node order.
     */
    void addPyramidFacesToHash(long[] pyramidNodes) {
        MR_Boundary2DFace face;

        {  // Face side 0, should be counted twice, once as in MR_BoundaryQuadrilateral(node0, node1, node2, node3...) and once as MR_BoundaryQuadrilateral(node1, node0, node2, node3...) for the neighbor element
            // Nodes 0, 1, 2, 3
            face = new MR_Boundary2DFace(pyramidNodes[0], pyramidNodes[1], pyramidNodes[2], pyramidNodes[3]);
            // put returns the old count. The first sight stores 1, the second sees 1 and stores 2.
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 1, should be counted twice, once as in MR_BoundaryTriangle(node0, node1, node2...) and once as MR_BoundaryTriangle(node1, node0, node2...) for the neighbor element
            // Nodes 1, 0, 4
            face = new MR_Boundary2DFace(pyramidNodes[1], pyramidNodes[0], pyramidNodes[4]);
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 2, should be counted twice, once as in MR_BoundaryTriangle(node0, node1, node2...)
            // and once as MR_BoundaryTriangle(node1, node0, node2...) for the neighbor element
            // Nodes 2, 1, 4
            face = new MR_Boundary2DFace(pyramidNodes[2], pyramidNodes[1], pyramidNodes[4]);
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 3, should be counted twice, once as in MR_BoundaryTriangle(node0, node1, node2...)
            // and once as MR_BoundaryTriangle(node1, node0, node2...) for the neighbor element
            // Nodes 3, 2, 4
            face = new MR_Boundary2DFace(pyramidNodes[3], pyramidNodes[2], pyramidNodes[4]);
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 4, should be counted twice, once as in MR_BoundaryTriangle(node0, node1, node2...)
            // and once as MR_BoundaryTriangle(node1, node0, node2...) for the neighbor element
            // Nodes 4, 0, 3
            face = new MR_Boundary2DFace(pyramidNodes[4], pyramidNodes[0], pyramidNodes[3]);
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
    }

    @Override
    public void map(ImmutableBytesWritable row_key, Result value, Context context)
            throws InterruptedException, IOException {

        boolean write_output = false;

        // A row with no cells writes nothing.
        if (value.advance()) {
            write_output = true;
            // A fresh map per row, so counts never carry over between rows.
            _faces = new HashMap<>();

            // Get the first value for this key
            long[] pyramid = getConnectivityFromValue(value.current());
            addPyramidFacesToHash(pyramid);

            // Insert the rest of the values for this key
            while (value.advance()) {
                pyramid = getConnectivityFromValue(value.current());
                addPyramidFacesToHash(pyramid);
            }
        }

        // Write the file
        if (write_output) {
            // Count 1 within the row marks a candidate boundary face. Copies from other rows are
            // dropped later by the reducer.
            for (Map.Entry<MR_Boundary2DFace, Integer> pair : _faces.entrySet()) {
                Integer val = pair.getValue();
                if (val.equals(1)) {
                    // The element is referenced only once, so persist!
                    MR_Boundary2DFace key = pair.getKey();
                    context.write(key, new IntWritable(1));
                }
            }
        }
    }
}
