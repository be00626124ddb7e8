/*
 * Holds a face of four node ids that Hadoop can use as a key. It keeps both the given order and an
 * ascending copy. set fills the _org fields with the given order and a sorted copy in _n1 to _n4.
 * compareTo, hashCode and equals use only the sorted copy, so any listing of the same four nodes
 * counts as one quadrilateral. write emits the given order with no count prefix. readFields passes
 * the values back through set, which restores the sorted copy after a round trip.
 */
package privevex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import org.apache.hadoop.classification.InterfaceAudience;
import org.apache.hadoop.classification.InterfaceStability;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.WritableComparable;

@InterfaceAudience.Public
@InterfaceStability.Stable
public class MR_BoundaryQuadrilateral
        implements WritableComparable<MR_BoundaryQuadrilateral> {

    long _n1, _n2, _n3, _n4;
    long _n1_org, _n2_org, _n3_org, _n4_org;
    /**
     * Is static and always 4. It appears only as the prefix written by toString.
     */
    static int _num_nodes = 4;

    public MR_BoundaryQuadrilateral() {
        this._n1 = 0;
        this._n2 = 0;
        this._n3 = 0;
        this._n4 = 0;
        this._n1_org = 0;
        this._n2_org = 0;
        this._n3_org = 0;
        this._n4_org = 0;
    }

    public MR_BoundaryQuadrilateral(long n1, long n2, long n3, long n4) {
        set(n1, n2, n3, n4);
    }

    public void set(long n1, long n2, long n3, long n4) {
        this._n1_org = n1;
        this._n2_org = n2;
        this._n3_org = n3;
        this._n4_org = n4;

        long[] lst = new long[4];

        lst[0] = n1;
        lst[1] = n2;
        lst[2] = n3;
        lst[3] = n4;

        // Arrays.sort on a fresh array orders the nodes without changing the _org fields. For
        // (9,1,7,3), the result is _n1=1, _n2=3, _n3=7, _n4=9.
        Arrays.sort(lst);

        this._n1 = lst[0];
        this._n2 = lst[1];
        this._n3 = lst[2];
        this._n4 = lst[3];
    }

    @Override
    public String toString() {

        // The hex form is the count 4 followed by the four nodes as given, 36 bytes in all.
        String ret = PriveVex.toHexString(Bytes.toBytes(_num_nodes))
                + PriveVex.toHexString(Bytes.toBytes(_n1_org))
                + PriveVex.toHexString(Bytes.toBytes(_n2_org))
                + PriveVex.toHexString(Bytes.toBytes(_n3_org))
                + PriveVex.toHexString(Bytes.toBytes(_n4_org));

        return ret;

    }

    public void write(final DataOutput out)
            throws IOException {
        // The written form is exactly four longs in the given order. readers must not expect a
        // leading count.
        out.writeLong(_n1_org);
        out.writeLong(_n2_org);
        out.writeLong(_n3_org);
        out.writeLong(_n4_org);
    }

    public void readFields(final DataInput in)
            throws IOException {
        long n1 = in.readLong();
        long n2 = in.readLong();
        long n3 = in.readLong();
        long n4 = in.readLong();
        this.set(n1, n2, n3, n4);

    }

    @Override
    public int compareTo(MR_BoundaryQuadrilateral tri) {
        // Compares this object with the specified object for order.
        // Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
        int ret = Long.compare(this._n1, tri._n1);
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this._n2, tri._n2);
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this._n3, tri._n3);
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this._n4, tri._n4);
        return ret;
    }

    @Override
    public int hashCode() {

        // Each sorted node gets its own multiplier, so permutations of the same set hash the same
        // while the fold mixes the high 32 bits into the low.
        long hash = 2965891L * this._n1
                + 759569L * this._n2
                + 32429L * this._n3
                + 66600049L * this._n4;

        return (int) (hash & 0xFFFFFFFF) ^ (int) (hash >> 32 & 0xFFFFFFFF);
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj instanceof MR_BoundaryQuadrilateral) {
            MR_BoundaryQuadrilateral quad = (MR_BoundaryQuadrilateral) obj;
            if ((this._n1 == quad._n1)
                    && (this._n2 == quad._n2)
                    && (this._n3 == quad._n3)
                    && (this._n4 == quad._n4)) {
                ret = true;
            }
        }

        return ret;
    }
}
