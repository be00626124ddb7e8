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
 * Turns one table row of hexahedra into boundary faces. Each cell is one element, faces are
 * counted across the whole row, and only faces seen once are emitted.
 */
class GetBoundaryOfHexahedraMapper
        extends TableMapper<MR_BoundaryQuadrilateral, IntWritable> {

    /**
     * Maps each face to how often it occurs in the current row. It is rebuilt in map, so counts
     * never span rows and the reducer has to merge them.
     */
    HashMap<MR_BoundaryQuadrilateral, Integer> _quadrilaterals;

    /**
     * @param value
     * @return long[8]
     */
    long[] getConnectivityFromValue(Cell value) {
        long[] nodes = new long[8];

        boolean debug = false;
        if (debug) {
            byte[] qual = CellUtil.cloneQualifier(value);
            String qual_str = new String(qual);
            if (qual_str.charAt(0) != 'm') {
                PriveVex.println("ERROR getConnectivityFromValue: wrong qualifier: " + qual_str);
                return nodes;
            }
        }

        // Bytes.toLong reads big-endian longs. Bytes after the 64th are ignored, and a shorter
        // value makes the read throw.
        byte[] raw_lst_nodes = CellUtil.cloneValue(value); // Value is stored as 64 bytes/8 longs
        if (debug && raw_lst_nodes.length != 8 * 8) {
            PriveVex.println("ERROR getConnectivityFromValue: wrong value length 64 != " + raw_lst_nodes.length);
            return nodes;
        }
        // Get long at offset 0, 8, 16, 24, 32, 40, 48, 56
        nodes[0] = Bytes.toLong(raw_lst_nodes);
        nodes[1] = Bytes.toLong(raw_lst_nodes, Long.BYTES);
        nodes[2] = Bytes.toLong(raw_lst_nodes, 2 * Long.BYTES);
        nodes[3] = Bytes.toLong(raw_lst_nodes, 3 * Long.BYTES);
        nodes[4] = Bytes.toLong(raw_lst_nodes, 4 * Long.BYTES);
        nodes[5] = Bytes.toLong(raw_lst_nodes, 5 * Long.BYTES);
        nodes[6] = Bytes.toLong(raw_lst_nodes, 6 * Long.BYTES);
        nodes[7] = Bytes.toLong(raw_lst_nodes, 7 * Long.BYTES);
        return nodes;
    }

    /**
     * Adds the six faces of one hexahedron, with nodes 0-3 and 4-7 as opposite quads. A
     * neighbour's copy of a face only hits the same key if MR_BoundaryQuadrilateral equality
     * matches its node order.
     */
    void addCubeFacesToHash(long[] cubeNodes) {
        // Reversed node order for half of the faces of an element
        MR_BoundaryQuadrilateral quad;

        {  // Face side 0, 0, should be counted twice, once as in MR_BoundaryQuadrilateral(node0, node1, node2, node3...) and once as MR_BoundaryQuadrilateral(node1, node0, node2, node3...) for the neighbor element
            // Nodes 0, 1, 2, 3
            quad = new MR_BoundaryQuadrilateral(cubeNodes[0], cubeNodes[1], cubeNodes[2], cubeNodes[3]);
            // put returns the old count. The first sight stores 1, the second sees 1 and stores 2,
            // and a third sees 2 and stores 3.
            Integer prev = _quadrilaterals.put(quad, 1); // Output val is 1
            if (prev != null) {
                _quadrilaterals.put(quad, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 0, 1
            // Nodes 1, 0, 4, 5
            quad = new MR_BoundaryQuadrilateral(cubeNodes[1], cubeNodes[0], cubeNodes[4], cubeNodes[5]);
            Integer prev = _quadrilaterals.put(quad, 1); // Output val is 1
            if (prev != null) {
                _quadrilaterals.put(quad, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 1, 0
            // Nodes 2, 1, 5, 6
            quad = new MR_BoundaryQuadrilateral(cubeNodes[2], cubeNodes[1], cubeNodes[5], cubeNodes[6]);
            Integer prev = _quadrilaterals.put(quad, 1); // Output val is 1
            if (prev != null) {
                _quadrilaterals.put(quad, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 1, 1
            // Nodes 3, 2, 6, 7
            quad = new MR_BoundaryQuadrilateral(cubeNodes[3], cubeNodes[2], cubeNodes[6], cubeNodes[7]);
            Integer prev = _quadrilaterals.put(quad, 1); // Output val is 1
            if (prev != null) {
                _quadrilaterals.put(quad, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 2, 0
            // Nodes 4, 0, 3, 7
            quad = new MR_BoundaryQuadrilateral(cubeNodes[4], cubeNodes[0], cubeNodes[3], cubeNodes[7]);
            Integer prev = _quadrilaterals.put(quad, 1); // Output val is 1
            if (prev != null) {
                _quadrilaterals.put(quad, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 2, 1
            // Nodes 5, 4, 7, 6
            quad = new MR_BoundaryQuadrilateral(cubeNodes[5], cubeNodes[4], cubeNodes[7], cubeNodes[6]);
            Integer prev = _quadrilaterals.put(quad, 1); // Output val is 1
            if (prev != null) {
                _quadrilaterals.put(quad, prev + 1);  // This line is for repeated elements
            }
        }
        // Only 6 faces for a hexahedra
    }

    @Override
    public void map(ImmutableBytesWritable row_key, Result value, Context context)
            throws InterruptedException, IOException {

        boolean write_output = false;

        // A row with no cells writes nothing.
        if (value.advance()) {
            write_output = true;
            // A fresh map per row keeps faces from an earlier row from being counted again.
            _quadrilaterals = new HashMap<>();

            // Get the first value for this key
            Cell cube = value.current();
            addCubeFacesToHash(getConnectivityFromValue(cube));

            // Insert the rest of the values for this key
            while (value.advance()) {
                cube = value.current();
                addCubeFacesToHash(getConnectivityFromValue(cube));
            }
        }

        // Write the file
        if (write_output) {
            // Count 1 only means no other element in this row has the face. Faces shared with
            // elements in other rows are still emitted here, and the reducer drops them.
            for (Map.Entry<MR_BoundaryQuadrilateral, Integer> pair : _quadrilaterals.entrySet()) {
                Integer val = pair.getValue();
                if (val.equals(1)) {
                    // The element is referenced only once, so persist!
                    MR_BoundaryQuadrilateral key = pair.getKey();
                    context.write(key, new IntWritable(1));
                }
            }
        }
    }
}
