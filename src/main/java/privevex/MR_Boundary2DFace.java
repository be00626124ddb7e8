/*
 * Holds a face of three or four node ids that Hadoop can use as a key. Nodes are kept twice, in
 * the order given (_nX_org) and in ascending order (_nX). Only the ascending copy is used by
 * equality, ordering and hashing, so the same face listed in any order matches. Serialization and
 * toString write the given order, and readFields runs it back through set to rebuild the ascending
 * copy.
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
public class MR_Boundary2DFace implements WritableComparable<MR_Boundary2DFace> {

    long _n1, _n2, _n3, _n4;
    long _n1_org, _n2_org, _n3_org, _n4_org;
    /**
     * Equals 3 or 4 after a set call and 0 from the no-argument constructor. It decides whether
     * _n4 takes part in comparisons.
     */
    int _num_nodes;

    public MR_Boundary2DFace() {
        this._n1 = 0;
        this._n2 = 0;
        this._n3 = 0;
        this._n4 = 0;
        this._n1_org = 0;
        this._n2_org = 0;
        this._n3_org = 0;
        this._n4_org = 0;
        this._num_nodes = 0;
    }

    public MR_Boundary2DFace(long n1, long n2, long n3, long n4) {
        set(n1, n2, n3, n4);
    }

    public MR_Boundary2DFace(long n1, long n2, long n3) {
        set(n1, n2, n3);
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

        // Sorting a copy leaves the given order intact in the _org fields.
        Arrays.sort(lst);

        this._n1 = lst[0];
        this._n2 = lst[1];
        this._n3 = lst[2];
        this._n4 = lst[3];
        this._num_nodes = 4;
    }

    /**
     * Leaves _n4 and _n4_org unchanged. This does no harm because every comparison skips the
     * fourth node when _num_nodes is 3.
     */
    public void set(long n1, long n2, long n3) {
        this._n1_org = n1;
        this._n2_org = n2;
        this._n3_org = n3;

        long min = Math.min(n1, (Math.min(n2, n3)));
        long max = Math.max(n1, (Math.max(n2, n3)));
        long sum = n1 + n2 + n3;

        this._n1 = min;
        this._n3 = max;
        // The middle value is the sum minus the extremes. For (7,2,5), min is 2, max is 7 and the
        // sum is 14, so the middle is 14-2-7=5. If the sum overflows, the two's-complement
        // wraparound is undone by the subtractions, so the result is still right.
        this._n2 = sum - min - max;

        this._num_nodes = 3;
    }

    @Override
    public String toString() {

        // Writes a hex string of the int node count followed by each original node as an 8-byte
        // long.
        String ret_str = PriveVex.toHexString(Bytes.toBytes(_num_nodes))
                + PriveVex.toHexString(Bytes.toBytes(_n1_org))
                + PriveVex.toHexString(Bytes.toBytes(_n2_org))
                + PriveVex.toHexString(Bytes.toBytes(_n3_org));

        if (_num_nodes == 4) {
            ret_str += PriveVex.toHexString(Bytes.toBytes(_n4_org));
        }
        return ret_str;
    }

    public void write(final DataOutput out)
            throws IOException {

        // The record is an int count followed by three longs, plus a fourth long only when the
        // count is 4.
        out.writeInt(_num_nodes);
        out.writeLong(_n1_org);
        out.writeLong(_n2_org);
        out.writeLong(_n3_org);

        if (_num_nodes == 4) {
            out.writeLong(_n4_org);
        }
    }

    public void readFields(final DataInput in)
            throws IOException {

        int nm = in.readInt();
        long n1 = in.readLong();
        long n2 = in.readLong();
        long n3 = in.readLong();

        // Any count other than 4, including the 0 of a default-built face, is read back as a
        // triangle.
        if (nm == 4) {
            long n4 = in.readLong();
            this.set(n1, n2, n3, n4);
        } else {
            this.set(n1, n2, n3);
        }
    }

    @Override
    public int compareTo(MR_Boundary2DFace face) {
        // Compares this object with the specified object for order.
        // Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
        int ret = Integer.compare(this._num_nodes, face._num_nodes);
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this._n1, face._n1);
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this._n2, face._n2);
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this._n3, face._n3);
        if ((_num_nodes == 3) || (ret != 0)) {
            return ret;
        }

        ret = Long.compare(this._n4, face._n4);
        return ret;
    }

    @Override
    public int hashCode() {
        // Weights each ascending node by a fixed multiplier, then folds the 64-bit sum into an int
        // by XORing its low and high 32-bit halves.
        long hash = 2965891L * this._n1
                + 759569L * this._n2
                + 32429L * this._n3;

        if (_num_nodes == 4) {
            hash += 66600049L * this._n4;
        }

        return (int) (hash & 0xFFFFFFFF) ^ (int) (hash >> 32 & 0xFFFFFFFF);
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj instanceof MR_Boundary2DFace) {
            MR_Boundary2DFace face = (MR_Boundary2DFace) obj;
            if ((_num_nodes == face._num_nodes)
                    && (this._n1 == face._n1)
                    && (this._n2 == face._n2)
                    && (this._n3 == face._n3)
                    && ((_num_nodes == 3) || (this._n4 == face._n4))) {
                ret = true;
            }
        }
        return ret;
    }
}
