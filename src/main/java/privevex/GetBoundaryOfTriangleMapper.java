/*
 * Finds the open edges of the triangles stored in one table row and emits each such edge with a
 * count of one. For each row, map decodes every cell into three node ids with
 * getConnectivityFromValue, then feeds them to addElementLinesToHash, which tallies each triangle
 * edge in _lines. Because MR_BoundaryLine puts its two nodes in order, an edge shared by two
 * triangles is counted twice whatever direction each triangle lists it. For example, triangles
 * (1,2,3) and (3,2,4) share edge 2-3, which is dropped, and the other four edges are emitted.
 * _lines is shared state that is rebuilt for each row, so counts never carry across rows.
 */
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

class GetBoundaryOfTriangleMapper
        extends TableMapper<MR_BoundaryLine, IntWritable> {

    HashMap<MR_BoundaryLine, Integer> _lines;

    /**
     * Reads the cell value as three big-endian longs at byte offsets 0, 8 and 16, so the value
     * must hold at least 24 bytes. The qualifier and length checks run only when debug is true,
     * and it is a constant false.
     */
    long[] getConnectivityFromValue(Cell value) {
        long[] nodes = new long[3];
        boolean debug = false;

        if (debug) {
            byte[] qual = CellUtil.cloneQualifier(value);
            String qual_str = new String(qual);
            if (qual_str.charAt(0) != 'm') {
                PriveVex.println("ERROR getConnectivityFromValue: wrong qualifier: " + qual_str);
                return nodes;
            }
        }

        byte[] raw_lst_nodes = CellUtil.cloneValue(value);
        if (debug && raw_lst_nodes.length != 3 * Long.BYTES) {
            PriveVex.println("ERROR getConnectivityFromValue: wrong value length "
                    + 4 * Long.BYTES + " != " + raw_lst_nodes.length);
            return nodes;
        }

        nodes[0] = Bytes.toLong(raw_lst_nodes);
        nodes[1] = Bytes.toLong(raw_lst_nodes, Long.BYTES);
        nodes[2] = Bytes.toLong(raw_lst_nodes, 2 * Long.BYTES);
        return nodes;
    }

    /**
     * Adds one to the count of each of the three edges (0,1), (1,2) and (2,0). put stores 1 and
     * returns the old count, and a second put then replaces the 1 with old plus one.
     */
    void addElementLinesToHash(long[] triangleNodes) {

        MR_BoundaryLine line = new MR_BoundaryLine(triangleNodes[0], triangleNodes[1]);

        Integer prev = this._lines.put(line, 1);
        if (prev != null) {
            this._lines.put(line, prev + 1);
        }

        line = new MR_BoundaryLine(triangleNodes[1], triangleNodes[2]);

        prev = this._lines.put(line, 1);
        if (prev != null) {
            this._lines.put(line, prev + 1);
        }

        line = new MR_BoundaryLine(triangleNodes[2], triangleNodes[0]);

        prev = this._lines.put(line, 1);
        if (prev != null) {
            this._lines.put(line, prev + 1);
        }
    }

    public void map(ImmutableBytesWritable row_key, Result value, Context context)
            throws InterruptedException, IOException {

        boolean write_output = false;

        // A row with no cells leaves write_output false, so nothing is written and _lines is not
        // touched.
        if (value.advance()) {
            write_output = true;
            this._lines = new HashMap<MR_BoundaryLine, Integer>();

            long[] triangle = getConnectivityFromValue(value.current());
            addElementLinesToHash(triangle);

            while (value.advance()) {
                triangle = getConnectivityFromValue(value.current());
                addElementLinesToHash(triangle);
            }
        }

        if (write_output) {
            for (Map.Entry<MR_BoundaryLine, Integer> pair : this._lines.entrySet()) {
                Integer val = pair.getValue();
                // Edges seen exactly twice in the row are treated as interior. All other counts,
                // usually one, are emitted.
                if (!val.equals(2)) {
                    MR_BoundaryLine key = pair.getKey();
                    context.write(key, new IntWritable(1));
                }
            }
        }
    }
}
