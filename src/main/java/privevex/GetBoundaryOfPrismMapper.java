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
 * Turns one table row of prisms into boundary faces. Each cell is one element, and only faces seen
 * once in the row are emitted.
 */
class GetBoundaryOfPrismMapper
        extends TableMapper<MR_Boundary2DFace, IntWritable> {

    /**
     * Maps each face to its count in the current row. Triangles and quads share this one key type.
     */
    HashMap<MR_Boundary2DFace, Integer> _faces;

    /**
     * @return long[6]
     */
    long[] getConnectivityFromValue(Cell value) {
        long[] nodes = new long[6]; // 6 nodes per prism

        boolean debug = false;
        if (debug) {
            byte[] qual = CellUtil.cloneQualifier(value);
            String qual_str = new String(qual);
            if (qual_str.charAt(0) != 'm') {
                PriveVex.println("ERROR getConnectivityFromValue: wrong qualifier: " + qual_str);
                return nodes;
            }
        }

        // Six big-endian longs at offsets 0 to 40. Bytes after the 48th are ignored, and a shorter
        // value makes the read throw.
        byte[] raw_lst_nodes = CellUtil.cloneValue(value); // Value is stored as 48 bytes/6 longs
        if (debug && raw_lst_nodes.length != 6 * 8) {  // 6 nodes * Long bytes
            PriveVex.println("ERROR getConnectivityFromValue: wrong value length 32 != " + raw_lst_nodes.length);
            return nodes;
        }
        // Get long at offset 0, 8, 16, 24, 32, 40
        nodes[0] = Bytes.toLong(raw_lst_nodes);
        nodes[1] = Bytes.toLong(raw_lst_nodes, Long.BYTES);
        nodes[2] = Bytes.toLong(raw_lst_nodes, 2 * Long.BYTES);
        nodes[3] = Bytes.toLong(raw_lst_nodes, 3 * Long.BYTES);
        nodes[4] = Bytes.toLong(raw_lst_nodes, 4 * Long.BYTES);
        nodes[5] = Bytes.toLong(raw_lst_nodes, 5 * Long.BYTES);
        return nodes;
    }

    /**
     * Adds the five faces of one prism: triangles 0-1-2 and 4-3-5, plus three quads joining them.
     * A neighbour's face matches only if MR_Boundary2DFace equality accepts its node order.
     */
    void addPrismFacesToHash(long[] prismNodes) {
        MR_Boundary2DFace face;

        {  // Face side 0, 0, should be counted twice, once as in MR_BoundaryTriangle(node0, node1, node2...) and once as MR_BoundaryTriangle(node1, node0, node2...) for the neighbor element
            // Nodes 0, 1, 2
            face = new MR_Boundary2DFace(prismNodes[0], prismNodes[1], prismNodes[2]);
            // put returns the old count. The first sight stores 1, the second sees 1 and stores 2.
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 1, 0, should be counted twice, once as in MR_BoundaryQuadrilateral(node0, node1, node2, node3...) and once as MR_BoundaryQuadrilateral(node1, node0, node2, node3...) for the neighbor element
            // Nodes 1, 0, 3, 4
            face = new MR_Boundary2DFace(prismNodes[1], prismNodes[0], prismNodes[3], prismNodes[4]);
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 2, 0, should be counted twice, once as in MR_BoundaryQuadrilateral(node0, node1, node2, node3...) and once as MR_BoundaryQuadrilateral(node1, node0, node2, node3...) for the neighbor element
            // Nodes 2, 1, 4, 5
            face = new MR_Boundary2DFace(prismNodes[2], prismNodes[1], prismNodes[4], prismNodes[5]);
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 3, 0, should be counted twice, once as in MR_BoundaryQuadrilateral(node0, node1, node2, node3...) and once as MR_BoundaryQuadrilateral(node1, node0, node2, node3...) for the neighbor element
            // Nodes 3, 0, 2, 5
            face = new MR_Boundary2DFace(prismNodes[3], prismNodes[0], prismNodes[2], prismNodes[5]);
            Integer prev = _faces.put(face, 1); // Output val is 1
            if (prev != null) {
                _faces.put(face, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Face side 4, 0
            // Nodes 4, 3, 5
            face = new MR_Boundary2DFace(prismNodes[4], prismNodes[3], prismNodes[5]);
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
            long[] prism = getConnectivityFromValue(value.current());
            addPrismFacesToHash(prism);

            // Insert the rest of the values for this key
            while (value.advance()) {
                prism = getConnectivityFromValue(value.current());
                addPrismFacesToHash(prism);
            }
        }

        // Write the file
        if (write_output) {
            // Count 1 within the row marks a candidate boundary face. A face also used by an
            // element in another row is dropped later by the reducer.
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
