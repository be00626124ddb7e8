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
 * Turns one table row of quadrilaterals into boundary edges. Unlike the face mappers, it emits
 * every edge not shared by exactly two elements.
 */
class GetBoundaryOfQuadrilateralMapper
        extends TableMapper<MR_BoundaryLine, IntWritable> {

    /**
     * Maps each edge to its count in the current row, rebuilt for every row.
     */
    HashMap<MR_BoundaryLine, Integer> _lines;

    /**
     * @return long[4]
     */
    long[] getConnectivityFromValue(Cell value) {
        long[] nodes = new long[4];

        boolean debug = false;
        if (debug) {
            byte[] qual = CellUtil.cloneQualifier(value);
            String qual_str = new String(qual);
            if (qual_str.charAt(0) != 'm') {
                PriveVex.println("ERROR getConnectivityFromValue: wrong qualifier: " + qual_str);
                return nodes;
            }
        }

        // Four big-endian longs at offsets 0 to 24. Bytes after the 32nd are ignored, and a
        // shorter value makes the read throw.
        byte[] raw_lst_nodes = CellUtil.cloneValue(value); // Value is stored as 32 bytes/4 longs
        if (debug && raw_lst_nodes.length != 32) {
            PriveVex.println("ERROR getConnectivityFromValue: wrong value length 32 != " + raw_lst_nodes.length);
            return nodes;
        }
        // Get long at offset 0, 8, 16, 24
        nodes[0] = Bytes.toLong(raw_lst_nodes);
        nodes[1] = Bytes.toLong(raw_lst_nodes, Long.BYTES);
        nodes[2] = Bytes.toLong(raw_lst_nodes, 2 * Long.BYTES);
        nodes[3] = Bytes.toLong(raw_lst_nodes, 3 * Long.BYTES);
        return nodes;
    }

    /**
     * Adds the four edges 0-1, 1-2, 2-3 and 3-0. A neighbour walks a shared edge the other way, so
     * matching it depends on MR_BoundaryLine equality.
     */
    void addElementLinesToHash(long[] quadNodes) {
        MR_BoundaryLine line;

        {  // Line side 0
            line = new MR_BoundaryLine(quadNodes[0], quadNodes[1]);
            // put returns the old count. The first sight stores 1, the second sees 1 and stores 2.
            Integer prev = _lines.put(line, 1); // Output val is 1
            if (prev != null) {
                _lines.put(line, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Line side 1
            line = new MR_BoundaryLine(quadNodes[1], quadNodes[2]);
            Integer prev = _lines.put(line, 1); // Output val is 1
            if (prev != null) {
                _lines.put(line, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Line side 2
            line = new MR_BoundaryLine(quadNodes[2], quadNodes[3]);
            Integer prev = _lines.put(line, 1); // Output val is 1
            if (prev != null) {
                _lines.put(line, prev + 1);  // This line is for repeated elements
            }
        }
        {  // Line side 3
            line = new MR_BoundaryLine(quadNodes[3], quadNodes[0]);
            Integer prev = _lines.put(line, 1); // Output val is 1
            if (prev != null) {
                _lines.put(line, prev + 1);  // This line is for repeated elements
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
            _lines = new HashMap<>();

            // Get the first value for this key
            long[] quad = getConnectivityFromValue(value.current());
            addElementLinesToHash(quad);

            // Insert the rest of the values for this key
            while (value.advance()) {
                quad = getConnectivityFromValue(value.current());
                addElementLinesToHash(quad);
            }
        }

        // Write the file
        if (write_output) {
            for (Map.Entry<MR_BoundaryLine, Integer> pair : _lines.entrySet()) {
                Integer val = pair.getValue();
                // Both count 1 and count 3 or more are emitted. An edge at count 1 may still meet
                // its second copy from another row later on.
                if (!val.equals(2)) {
                    // The line is not shared by exactly two elements, so persist!
                    MR_BoundaryLine key = pair.getKey();
                    context.write(key, new IntWritable(1));
                }
            }
        }
    }
}
