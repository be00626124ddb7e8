/*
 * Runs each of the six boundary jobs end to end on an in-process HBase cluster and compares the
 * output file with the expected faces. Each test writes two rows of elements into its own table
 * through runJob. runJob builds the job with PriveVex.createJob and returns the sorted lines of
 * the output file. The cluster is started once before all tests and shut down after them. Expected
 * lines come from the keys' own toString, and each case works out as all faces minus both copies
 * of every shared face.
 */
package privevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.StartMiniClusterOption;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job through PriveVex.createJob on a mini cluster. Tables are split between their two rows,
 * so a face shared across rows meets only in the reducer. Node ids 200 to 211 hold bytes above 127,
 * which only hex text keeps apart on the output lines.
 */
public class PriveVexTest {

    /**
     * 200 is c8 in hex, so node A appears as 00000000000000c8 in the text checked below.
     */
    static final long A = 200, B = 201, C = 202, D = 203, E = 204, F = 205, G = 206, H = 207,
            I = 208, J = 209, K = 210, L = 211;
    /**
     * Every element cell goes into this one column family.
     */
    static final byte[] FAMILY = Bytes.toBytes("mesh");

    static HBaseTestingUtility _util;

    @BeforeClass
    public static void startCluster() throws Exception {
        _util = new HBaseTestingUtility();
        Configuration conf = _util.getConfiguration();
        // A local default file system lets the test read the job's output file with java.nio once
        // the job ends.
        conf.set("fs.defaultFS", "file:///");
        // Waiting for one region server at short intervals, and polling job completion every 200
        // ms, keeps start-up and each run short.
        conf.setInt("hbase.regionserver.msginterval", 500);
        conf.setInt("hbase.master.wait.on.regionservers.maxtostart", 1);
        conf.setInt("hbase.master.wait.on.regionservers.interval", 200);
        conf.setInt("mapreduce.client.completion.pollinterval", 200);
        _util.startMiniZKCluster();
        _util.startMiniHBaseCluster(StartMiniClusterOption.builder()
                .numRegionServers(1).createRootDir(true).build());
    }

    @AfterClass
    public static void stopCluster() throws Exception {
        _util.shutdownMiniCluster();
    }

    /**
     * Puts each row's elements into a new table, one cell per element, runs the element's job and
     * returns its output lines sorted.
     */
    static List<String> runJob(String element, long[][] row0, long[][] row1) throws Exception {
        long[][][] rows = {row0, row1};
        // Splitting at row key r1 puts r0 and r1 in separate regions, and a table-input job makes
        // one map task per region.
        try (Table table = _util.createTable(TableName.valueOf(element), new byte[][] {FAMILY},
                new byte[][] {Bytes.toBytes("r1")})) {
            for (int r = 0; r < rows.length; r++) {
                Put put = new Put(Bytes.toBytes("r" + r));
                for (int m = 0; m < rows[r].length; m++) {
                    // Each node takes 8 big-endian bytes, ByteBuffer's default order, which
                    // matches the mapper's Bytes.toLong reads; a tetrahedron cell is 32 bytes and
                    // a hexahedron cell 64.
                    ByteBuffer value = ByteBuffer.allocate(rows[r][m].length * Long.BYTES);
                    for (long node : rows[r][m]) {
                        value.putLong(node);
                    }
                    // A distinct qualifier per element makes each element its own cell in the row.
                    put.addColumn(FAMILY, Bytes.toBytes("m" + m), value.array());
                }
                table.put(put);
            }
        }
        // The table and the output directory are named after the element, so each test works on
        // its own data.
        String output_dir = _util.getDataTestDir(element).toString();
        assertTrue(PriveVex.createJob(_util.getConfiguration(), element, element, output_dir)
                .waitForCompletion(false));
        // Only the first reducer's file is read, which holds every line when the job uses one
        // reducer.
        List<String> lines = new ArrayList<>(Files.readAllLines(
                Paths.get(output_dir, "part-r-00000"), StandardCharsets.UTF_8));
        // Sorting as strings makes the result independent of the order that the keys' compareTo
        // gives the output.
        Collections.sort(lines);
        return lines;
    }

    /**
     * Turns the expected keys into text through toString and sorts them as runJob does, so the two
     * lists compare element by element.
     */
    static List<String> sorted(Object... keys) {
        List<String> lines = new ArrayList<>();
        for (Object key : keys) {
            lines.add(key.toString());
        }
        Collections.sort(lines);
        return lines;
    }

    @Test
    public void triangleJobKeepsUnsharedEdges() throws Exception {
        // B-C is shared within row 0, B-D across the rows.
        List<String> lines = runJob("triangle",
                new long[][] {{A, B, C}, {B, D, C}}, new long[][] {{B, E, D}});
        // Three triangles give nine edges; B-C and B-D each appear twice, leaving five.
        assertEquals(sorted(new MR_BoundaryLine(A, B), new MR_BoundaryLine(C, A),
                new MR_BoundaryLine(D, C), new MR_BoundaryLine(B, E), new MR_BoundaryLine(E, D)),
                lines);
        // The whole line is the key text for A-B: count 2, then 200 and 201 as 16 hex digits each.
        assertTrue(lines.contains("00000002" + "00000000000000c8" + "00000000000000c9"));
    }

    @Test
    public void quadrilateralJobKeepsUnsharedEdges() throws Exception {
        // B-C is shared within row 0, E-F across the rows.
        List<String> lines = runJob("quadrilateral",
                new long[][] {{A, B, C, D}, {B, E, F, C}}, new long[][] {{E, G, H, F}});
        // Three quadrilaterals give twelve edges; B-C and E-F each appear twice, leaving eight.
        assertEquals(sorted(new MR_BoundaryLine(A, B), new MR_BoundaryLine(C, D),
                new MR_BoundaryLine(D, A), new MR_BoundaryLine(B, E), new MR_BoundaryLine(F, C),
                new MR_BoundaryLine(E, G), new MR_BoundaryLine(G, H), new MR_BoundaryLine(H, F)),
                lines);
    }

    @Test
    public void tetrahedraJobWritesBoundaryTrianglesAsHex() throws Exception {
        // A-B-C is shared within row 0, B-C-D across the rows.
        List<String> lines = runJob("tetrahedra",
                new long[][] {{A, B, C, D}, {B, A, C, E}}, new long[][] {{C, B, D, F}});
        // Each line is parsed back and compared as a key, because key equality ignores node order,
        // so this check does not depend on the node order the text uses.
        List<MR_BoundaryTriangleCompact> faces = new ArrayList<>();
        for (String line : lines) {
            MR_BoundaryTriangleCompact face = new MR_BoundaryTriangleCompact();
            assertTrue(face.fromString(line));
            faces.add(face);
        }
        Collections.sort(faces);
        // Three tetrahedra give twelve faces; A-B-C and B-C-D each appear twice, leaving eight.
        List<MR_BoundaryTriangleCompact> expected = Arrays.asList(
                new MR_BoundaryTriangleCompact(B, A, D), new MR_BoundaryTriangleCompact(A, C, D),
                new MR_BoundaryTriangleCompact(A, B, E), new MR_BoundaryTriangleCompact(C, A, E),
                new MR_BoundaryTriangleCompact(B, C, E), new MR_BoundaryTriangleCompact(B, C, F),
                new MR_BoundaryTriangleCompact(D, B, F), new MR_BoundaryTriangleCompact(C, D, F));
        Collections.sort(expected);
        assertEquals(expected, faces);
    }

    @Test
    public void prismJobKeepsUnsharedFaces() throws Exception {
        // Quad B-C-F-E is shared within row 0, triangle D-E-F across the rows.
        List<String> lines = runJob("prism",
                new long[][] {{A, B, C, D, E, F}, {C, B, G, F, E, H}},
                new long[][] {{D, E, F, I, J, K}});
        // Three prisms give fifteen faces; quad B-C-F-E and triangle D-E-F each appear twice,
        // leaving eleven.
        assertEquals(sorted(new MR_Boundary2DFace(A, B, C), new MR_Boundary2DFace(B, A, D, E),
                new MR_Boundary2DFace(D, A, C, F), new MR_Boundary2DFace(C, B, G),
                new MR_Boundary2DFace(G, B, E, H), new MR_Boundary2DFace(F, C, G, H),
                new MR_Boundary2DFace(E, F, H), new MR_Boundary2DFace(E, D, I, J),
                new MR_Boundary2DFace(F, E, J, K), new MR_Boundary2DFace(I, D, F, K),
                new MR_Boundary2DFace(J, I, K)), lines);
        // Triangle A-B-C is written as count 3 followed by its three nodes.
        assertTrue(lines.contains("00000003" + "00000000000000c8" + "00000000000000c9"
                + "00000000000000ca"));
    }

    @Test
    public void pyramidJobKeepsUnsharedFaces() throws Exception {
        // Triangle B-C-E is shared within row 0, the base A-B-C-D across the rows.
        List<String> lines = runJob("pyramid",
                new long[][] {{A, B, C, D, E}, {B, F, G, C, E}}, new long[][] {{D, C, B, A, H}});
        // Three pyramids give fifteen faces. Triangle B-C-E and the base A-B-C-D, listed as
        // D-C-B-A in row 1, each appear twice, leaving eleven.
        assertEquals(sorted(new MR_Boundary2DFace(B, A, E), new MR_Boundary2DFace(D, C, E),
                new MR_Boundary2DFace(E, A, D), new MR_Boundary2DFace(B, F, G, C),
                new MR_Boundary2DFace(F, B, E), new MR_Boundary2DFace(G, F, E),
                new MR_Boundary2DFace(C, G, E), new MR_Boundary2DFace(C, D, H),
                new MR_Boundary2DFace(B, C, H), new MR_Boundary2DFace(A, B, H),
                new MR_Boundary2DFace(H, D, A)), lines);
    }

    @Test
    public void hexahedraJobKeepsUnsharedFaces() throws Exception {
        // E-F-G-H is shared across the rows.
        List<String> lines = runJob("hexahedra",
                new long[][] {{A, B, C, D, E, F, G, H}}, new long[][] {{E, F, G, H, I, J, K, L}});
        // Two hexahedra give twelve faces; E-F-G-H appears twice, leaving ten.
        List<String> expected = new ArrayList<>();
        for (MR_BoundaryQuadrilateral quad : Arrays.asList(
                new MR_BoundaryQuadrilateral(A, B, C, D), new MR_BoundaryQuadrilateral(B, A, E, F),
                new MR_BoundaryQuadrilateral(C, B, F, G), new MR_BoundaryQuadrilateral(D, C, G, H),
                new MR_BoundaryQuadrilateral(E, A, D, H), new MR_BoundaryQuadrilateral(F, E, I, J),
                new MR_BoundaryQuadrilateral(G, F, J, K), new MR_BoundaryQuadrilateral(H, G, K, L),
                new MR_BoundaryQuadrilateral(I, E, H, L),
                new MR_BoundaryQuadrilateral(J, I, L, K))) {
            // This job's lines carry a tab and the value 1 after the key, unlike the lines of the
            // other jobs checked above.
            expected.add(quad + "\t1");
        }
        Collections.sort(expected);
        assertEquals(expected, lines);
        // Quadrilateral A-B-C-D is written as count 4 and its four nodes, followed by the value.
        assertTrue(lines.contains("00000004" + "00000000000000c8" + "00000000000000c9"
                + "00000000000000ca" + "00000000000000cb\t1"));
    }

    @Test
    public void unknownElementHasNoJob() throws Exception {
        // Only the element name decides the result; the table and output directory are never used.
        assertNull(PriveVex.createJob(_util.getConfiguration(), "triangles", "t", "out"));
    }
}
