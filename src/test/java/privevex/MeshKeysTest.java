/*
 * Checks the key classes of the boundary jobs directly, without a cluster. Two keys built from the
 * same nodes in a different order must be equal, hash alike and compare as zero. This matters
 * because Hadoop groups map output by sorting with compareTo and, under its default partitioner,
 * sends keys to reducers by hashCode. Two different faces must be strictly ordered. The text and
 * binary forms must read back what was written, including when one object is reused across reads.
 */
package privevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The rules the jobs' keys rest on: identity ignores node order, and what write emits readFields
 * reads back.
 */
public class MeshKeysTest {

    /**
     * Checks compareTo both ways, since a key that compares as zero one way and nonzero the other
     * would break the sort that groups equal faces.
     */
    static <T extends Comparable<T>> void assertAlike(T a, T b) {
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(0, a.compareTo(b));
        assertEquals(0, b.compareTo(a));
    }

    /**
     * Requires a strict order: the keys are unequal, negative one way and positive the other.
     */
    static <T extends Comparable<T>> void assertLess(T a, T b) {
        assertNotEquals(a, b);
        assertTrue(a.compareTo(b) < 0);
        assertTrue(b.compareTo(a) > 0);
    }

    @Test
    public void identityIgnoresNodeOrder() {
        assertAlike(new MR_BoundaryLine(9, 4), new MR_BoundaryLine(4, 9));
        // (9,4) is alike to (4,9), so this requires (4,8) to sort before (4,9).
        assertLess(new MR_BoundaryLine(4, 8), new MR_BoundaryLine(9, 4));

        assertAlike(new MR_BoundaryQuadrilateral(8, 3, 6, 1),
                new MR_BoundaryQuadrilateral(6, 1, 8, 3));
        assertLess(new MR_BoundaryQuadrilateral(1, 3, 6, 7),
                new MR_BoundaryQuadrilateral(8, 3, 6, 1));

        assertAlike(new MR_BoundaryTriangleCompact(7, 2, 5),
                new MR_BoundaryTriangleCompact(5, 7, 2));
        assertLess(new MR_BoundaryTriangleCompact(2, 4, 7),
                new MR_BoundaryTriangleCompact(7, 2, 5));

        assertAlike(new MR_Boundary2DFace(7, 2, 5), new MR_Boundary2DFace(2, 5, 7));
        assertAlike(new MR_Boundary2DFace(8, 3, 6, 1), new MR_Boundary2DFace(1, 6, 3, 8));
        assertLess(new MR_Boundary2DFace(2, 5, 6), new MR_Boundary2DFace(7, 2, 5));
        // Every triangle sorts before every quadrilateral, even one with smaller nodes.
        assertLess(new MR_Boundary2DFace(7, 8, 9), new MR_Boundary2DFace(1, 2, 3, 4));
        // A triangle set over a quadrilateral keeps a stale fourth node that is ignored.
        MR_Boundary2DFace reused = new MR_Boundary2DFace(1, 2, 3, 4);
        reused.set(7, 2, 5);
        assertAlike(new MR_Boundary2DFace(7, 2, 5), reused);
    }

    @Test
    public void faceReadsBackWhatItWrote() throws Exception {
        // Writes a quadrilateral, a triangle and another quadrilateral into one stream, so each
        // readFields must consume exactly its own bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        new MR_Boundary2DFace(8, 3, 6, 1).write(out);
        new MR_Boundary2DFace(7, 2, 5).write(out);
        new MR_Boundary2DFace(4, 9, 2, 5).write(out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

        // One object read again and again, as Hadoop does.
        MR_Boundary2DFace face = new MR_Boundary2DFace();
        face.readFields(in);
        assertEquals(new MR_Boundary2DFace(8, 3, 6, 1).toString(), face.toString());
        face.readFields(in);
        assertEquals(new MR_Boundary2DFace(7, 2, 5).toString(), face.toString());
        // The triangle read over a quadrilateral must still equal a fresh triangle, so the
        // leftover fourth node must not reach equality, hashing or ordering.
        assertAlike(new MR_Boundary2DFace(7, 2, 5), face);
        face.readFields(in);
        assertEquals(new MR_Boundary2DFace(4, 9, 2, 5).toString(), face.toString());
        // Nothing left over shows that the three reads used exactly the bytes of the three writes.
        assertEquals(0, in.available());
    }

    @Test
    public void triangleTextRoundTripsAndRejectsOtherCounts() {
        MR_BoundaryTriangleCompact tri = new MR_BoundaryTriangleCompact();
        assertTrue(tri.fromString(new MR_BoundaryTriangleCompact(3, -2, 1L << 40).toString()));
        // The text is the node count in 8 hex digits followed by each node in 16, with -2 written
        // as its two's complement. These nodes keep the order they were given.
        assertEquals("00000003fffffffffffffffe00000000000000010000010000000000",
                new MR_BoundaryTriangleCompact(-2, 1, 1L << 40).toString());
        // The nodes read back match the triangle built in another order, here 3, -2, 2^40 against
        // 2^40, 3, -2.
        assertAlike(new MR_BoundaryTriangleCompact(1L << 40, 3, -2), tri);

        // Count 4 instead of 3: rejected, and the triangle keeps its nodes.
        assertFalse(tri.fromString("00000004000000000000000100000000000000020000000000000003"
                + "0000000000000004"));
        assertEquals(new MR_BoundaryTriangleCompact(3, -2, 1L << 40).toString(), tri.toString());
    }
}
