/*
 * Holds a triangle of three node ids that Hadoop can use as a key, storing only the order given.
 * The ascending form comes from n1, n2 and n3 each time it is needed, and compareTo, hashCode and
 * equals use only that form, so any rotation or reversal of the same nodes compares equal. The
 * binary record from write is three longs. The text form from toString adds an int count of 3 as a
 * prefix and is what fromString parses back.
 */
package privevex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.classification.InterfaceAudience;
import org.apache.hadoop.classification.InterfaceStability;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.WritableComparable;

@InterfaceAudience.Public
@InterfaceStability.Stable
public class MR_BoundaryTriangleCompact
        implements WritableComparable<MR_BoundaryTriangleCompact> {

    long _n1_org, _n2_org, _n3_org;

    public MR_BoundaryTriangleCompact() {
        this._n1_org = 0;
        this._n2_org = 0;
        this._n3_org = 0;
    }

    public MR_BoundaryTriangleCompact(long n1, long n2, long n3) {
        set(n1, n2, n3);
    }

    public void set(long n1, long n2, long n3) {
        this._n1_org = n1;
        this._n2_org = n2;
        this._n3_org = n3;
    }

    /**
     * Returns the smallest node.
     */
    public long n1() {
        return Math.min(_n1_org, (Math.min(_n2_org, _n3_org)));
    }

    public long n2() {
        long min = Math.min(_n1_org, (Math.min(_n2_org, _n3_org)));
        long max = Math.max(_n1_org, (Math.max(_n2_org, _n3_org)));
        // Gets the middle node by subtracting the smallest and largest from the sum. For (8,3,6)
        // this is 17-3-8=6, and two's-complement wraparound keeps it correct if the sum overflows.
        return _n1_org + _n2_org + _n3_org - min - max;
    }

    public long n3() {
        // Returns the largest node.
        return Math.max(_n1_org, (Math.max(_n2_org, _n3_org)));
    }

    /**
     * Parses the text form made by toString: an int count at byte 0, then the three nodes as longs
     * at byte offsets 4, 12 and 20. It returns false and prints diagnostics, leaving the fields
     * unchanged, when the count is not 3. It returns true after calling set otherwise.
     */
    public boolean fromString(String str) {

        byte[] data = PriveVex.fromHexString(str);
        int num_nodes = Bytes.toInt(data, 0);

        if (num_nodes != 3) {
            PriveVex.println("Reading triangle: num_nodes != 3 = " + num_nodes);
            PriveVex.println("hexadecimal = " + str);
            PriveVex.println("bytes length = " + data.length);
            return false;
        }

        long n1 = Bytes.toLong(data, Integer.BYTES);
        long n2 = Bytes.toLong(data, Integer.BYTES + Long.BYTES);
        long n3 = Bytes.toLong(data, Integer.BYTES + 2 * Long.BYTES);

        this.set(n1, n2, n3);

        return true;
    }

    @Override
    public String toString() {

        // Writes the literal count 3 so that fromString accepts the result, which makes
        // fromString(toString()) give back the same nodes in the same order.
        String ret = PriveVex.toHexString(Bytes.toBytes(3))
                + PriveVex.toHexString(Bytes.toBytes(_n1_org))
                + PriveVex.toHexString(Bytes.toBytes(_n2_org))
                + PriveVex.toHexString(Bytes.toBytes(_n3_org));

        return ret;

    }

    public void write(final DataOutput out)
            throws IOException {
        // The binary record holds no count and differs from the text form, so the two are not
        // interchangeable.
        out.writeLong(_n1_org);
        out.writeLong(_n2_org);
        out.writeLong(_n3_org);
    }

    public void readFields(final DataInput in)
            throws IOException {
        long n1 = in.readLong();
        long n2 = in.readLong();
        long n3 = in.readLong();
        this.set(n1, n2, n3);

    }

    @Override
    public int compareTo(MR_BoundaryTriangleCompact tri) {
        // Compares this object with the specified object for order.
        // Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
        int ret = Long.compare(this.n1(), tri.n1());
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this.n2(), tri.n2());
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this.n3(), tri.n3());
        return ret;
    }

    @Override
    public int hashCode() {

        // Hashes the ascending nodes with the same weights as the first three nodes in
        // MR_Boundary2DFace, then XORs the high and low 32-bit halves.
        long hash = 2965891L * this.n1()
                + 759569L * this.n2()
                + 32429L * this.n3();

        return (int) (hash & 0xFFFFFFFF) ^ (int) (hash >> 32 & 0xFFFFFFFF);
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj instanceof MR_BoundaryTriangleCompact) {
            MR_BoundaryTriangleCompact tri = (MR_BoundaryTriangleCompact) obj;
            // Compares ascending forms, so (1,2,3) equals (3,1,2).
            if ((this.n1() == tri.n1())
                    && (this.n2() == tri.n2())
                    && (this.n3() == tri.n3())) {
                ret = true;
            }
        }

        return ret;
    }
}
