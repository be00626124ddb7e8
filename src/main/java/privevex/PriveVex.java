/*
 * Reads the command-line arguments, picks the mapper, combiner, reducer and key class for one
 * element type, and starts a MapReduce job over an HBase table that writes text files. main hands
 * its three arguments to createJob, which configures the job through setClasses and then sets the
 * output directory. A null job means the element name matched none of the six cases. The map
 * output value and the final output value are both IntWritable, and the map output key class is
 * also the final output key class.
 */
package privevex;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.mapreduce.TableMapReduceUtil;
import org.apache.hadoop.hbase.mapreduce.TableMapper;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Starts the boundary job of one element type on an HBase mesh table:
 * PriveVex <element> <table> <output dir>.
 */
public class PriveVex {

    static final String USAGE = "Usage: PriveVex"
            + " triangle|quadrilateral|tetrahedra|prism|pyramid|hexahedra <table> <output dir>";

    /**
     * Any argument count other than three, or an unknown element, prints the usage and exits with
     * status 2. Otherwise the exit status is 0 when the job succeeds and 1 when it fails, with
     * progress printed while it waits.
     */
    public static void main(String[] args) throws Exception {
        Job job = null;
        if (args.length == 3) {
            job = createJob(HBaseConfiguration.create(), args[0], args[1], args[2]);
        }
        if (job == null) {
            System.err.println(USAGE);
            System.exit(2);
        }
        System.exit(job.waitForCompletion(true) ? 0 : 1);
    }

    /**
     * The job that scans the whole table with the element's mapper, combiner and reducer, and
     * writes text into output_dir; null for an unknown element.
     */
    static Job createJob(Configuration conf, String element, String table, String output_dir)
            throws IOException {
        // The job name carries the element and the table, for example "PriveVex prism mesh".
        Job job = Job.getInstance(conf, "PriveVex " + element + " " + table);
        job.setJarByClass(PriveVex.class);
        // Names must match exactly, so "triangles" or "Triangle" reaches the default case.
        switch (element) {
            case "triangle" -> setClasses(job, table, GetBoundaryOfTriangleMapper.class,
                    MR_BoundaryLine.class,
                    GetBoundaryOfTriAndQuadCombiner.class, GetBoundaryOfTriAndQuadReducer.class);
            case "quadrilateral" -> setClasses(job, table, GetBoundaryOfQuadrilateralMapper.class,
                    MR_BoundaryLine.class,
                    GetBoundaryOfTriAndQuadCombiner.class, GetBoundaryOfTriAndQuadReducer.class);
            case "tetrahedra" -> setClasses(job, table, GetBoundaryOfTetrahedraMapper.class,
                    MR_BoundaryTriangleCompact.class,
                    GetBoundaryOfTetrahedraCombiner.class, GetBoundaryOfTetrahedraReducer.class);
            // Prisms and pyramids both have triangular and quadrilateral faces, so they share the
            // MR_Boundary2DFace key, which holds either kind.
            case "prism" -> setClasses(job, table, GetBoundaryOfPrismMapper.class,
                    MR_Boundary2DFace.class,
                    GetBoundaryOfPrismCombiner.class, GetBoundaryOfPrismReducer.class);
            case "pyramid" -> setClasses(job, table, GetBoundaryOfPyramidMapper.class,
                    MR_Boundary2DFace.class,
                    GetBoundaryOfPyramidCombiner.class, GetBoundaryOfPyramidReducer.class);
            case "hexahedra" -> setClasses(job, table, GetBoundaryOfHexahedraMapper.class,
                    MR_BoundaryQuadrilateral.class,
                    GetBoundaryOfHexahedraCombiner.class, GetBoundaryOfHexahedraReducer.class);
            default -> {
                return null;
            }
        }
        // Reached only for a known element, after setClasses has configured the table input.
        FileOutputFormat.setOutputPath(job, new Path(output_dir));
        return job;
    }

    static void setClasses(Job job, String table, Class<? extends TableMapper> mapper,
                           Class<?> key, Class<? extends Reducer> combiner,
                           Class<? extends Reducer> reducer)
            throws IOException {
        // A Scan with no limits reads every row and column of the table, and each row reaches the
        // mapper as one map call.
        TableMapReduceUtil.initTableMapperJob(table, new Scan(), mapper, key, IntWritable.class, job);
        job.setCombinerClass(combiner);
        job.setReducerClass(reducer);
        // The reducer writes the same key class the mapper emits, so the final key class is set to
        // it as well.
        job.setOutputKeyClass(key);
        job.setOutputValueClass(IntWritable.class);
    }

    static void println(String line) {
        System.out.println(line);
    }

    /**
     * Bytes.toHex writes two hex digits per byte, and fromHexString turns such text back into
     * bytes.
     */
    static String toHexString(byte[] data) {
        return Bytes.toHex(data);
    }

    static byte[] fromHexString(String str) {
        return Bytes.fromHex(str);
    }
}
