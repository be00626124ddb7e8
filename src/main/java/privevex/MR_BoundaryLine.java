/*
 * Holds an undirected edge between two node ids that Hadoop can use as a key. set keeps the given
 * order in the _org fields and the ascending order in _n1/_n2, so equality, ordering and hashing
 * treat (5,3) and (3,5) as the same edge. Serialization writes only the given order, and
 * readFields rebuilds the ascending pair through set.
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
public class MR_BoundaryLine
        implements WritableComparable<MR_BoundaryLine> {

    long _n1, _n2;
    long _n1_org, _n2_org;
    /**
     * Is static and fixed at 2. It is used only as the count prefix in toString.
     */
    static int _num_nodes = 2;

    public MR_BoundaryLine() {
        this._n1 = 0;
        this._n2 = 0;
        this._n1_org = 0;
        this._n2_org = 0;

    }

    public MR_BoundaryLine(long n1, long n2) {
        set(n1, n2);
    }

    public void set(long n1, long n2) {
        this._n1_org = n1;
        this._n2_org = n2;

        this._n1 = Math.min(n1, n2);
        this._n2 = Math.max(n1, n2);
    }

    @Override
    public String toString() {

        // Writes the hex of the count 2 and then the two nodes in their given order.
        String ret = PriveVex.toHexString(Bytes.toBytes(_num_nodes))
                + PriveVex.toHexString(Bytes.toBytes(_n1_org))
                + PriveVex.toHexString(Bytes.toBytes(_n2_org));

        return ret;

    }

    public void write(final DataOutput out)
            throws IOException {
        // Unlike toString, the record has no count prefix, only two longs.
        out.writeLong(_n1_org);
        out.writeLong(_n2_org);
    }

    public void readFields(final DataInput in)
            throws IOException {
        long n1 = in.readLong();
        long n2 = in.readLong();
        this.set(n1, n2);

    }

    @Override
    public int compareTo(MR_BoundaryLine tri) {
        // Compares this object with the specified object for order.
        // Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
        int ret = Long.compare(this._n1, tri._n1);
        if (ret != 0) {
            return ret;
        }

        ret = Long.compare(this._n2, tri._n2);
        return ret;
    }

    @Override
    public int hashCode() {

        // Folds the weighted sum of the ascending pair by XORing its low and high 32-bit halves.
        long hash = 2965891L * this._n1
                + 759569L * this._n2;

        return (int) (hash & 0xFFFFFFFF) ^ (int) (hash >> 32 & 0xFFFFFFFF);
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj instanceof MR_BoundaryLine) {
            MR_BoundaryLine ln = (MR_BoundaryLine) obj;
            if ((this._n1 == ln._n1) && (this._n2 == ln._n2)) {
                ret = true;
            }
        }

        return ret;
    }
}
