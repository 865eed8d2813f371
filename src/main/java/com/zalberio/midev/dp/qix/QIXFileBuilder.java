/*
 * Writes a quadtree to a .qix file in one pass: a 16-byte header, then each node's record followed
 * by its subnodes, depth first, in the child order the tree gives. Three recursive walks supply
 * the numbers the format puts before the data they describe: the total shape count and the depth
 * for the header, and each node's subnode byte size for its record.
 */
package com.zalberio.midev.dp.qix;

import com.zalberio.midev.dp.index.quadtree.IQuadTreeNode;
import com.zalberio.midev.dp.index.quadtree.QuadTree;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a quadtree of 0-based shape ids as a .qix file (little-endian; the layout is described at
 * {@link QIXFile}).
 */
public final class QIXFileBuilder
{
    private QIXFileBuilder()
    {
    }

    public static void build(File file, QuadTree<Integer> quadTree) throws IOException
    {
        final IQuadTreeNode<Integer> root = quadTree.getRootNode();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
        {
            final ByteBuffer header = ByteBuffer.allocate(QIXFile.HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            // Order byte 1 marks the file little-endian, matching the buffers used here; it is
            // followed by version 1 and three zero reserved bytes.
            header.put((byte) 'S').put((byte) 'Q').put((byte) 'T').put(QIXFile.LSB_ORDER).put((byte) 1);
            header.put((byte) 0).put((byte) 0).put((byte) 0);
            header.putInt(countValues(root)).putInt(depth(root));
            out.write(header.array());
            write(out, root);
        }
    }

    private static void write(OutputStream out, IQuadTreeNode<Integer> node) throws IOException
    {
        final ByteBuffer record = ByteBuffer.allocate(44 + 4 * node.getValueCount()).order(ByteOrder.LITTLE_ENDIAN);
        // The buffer's capacity is the record's own size, 44 + 4 × ids, so subtracting it from
        // size(node) leaves the bytes of the subnodes, which a reader adds to reach the next
        // sibling.
        record.putInt((int) (size(node) - record.capacity()));
        record.putDouble(node.getBounds().getMinX()).putDouble(node.getBounds().getMinY());
        record.putDouble(node.getBounds().getMaxX()).putDouble(node.getBounds().getMaxY());
        record.putInt(node.getValueCount());
        for (int i = 0; i < node.getValueCount(); i++)
        {
            record.putInt(node.getValue(i));
        }
        record.putInt(node.getChildCount());
        out.write(record.array());
        for (int i = 0; i < node.getChildCount(); i++)
        {
            write(out, node.getChild(i));
        }
    }

    /** Bytes of a node's record and all its subnodes. */
    private static long size(IQuadTreeNode<Integer> node)
    {
        long size = 44 + 4L * node.getValueCount();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            size += size(node.getChild(i));
        }
        return size;
    }

    private static int countValues(IQuadTreeNode<Integer> node)
    {
        int count = node.getValueCount();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            count += countValues(node.getChild(i));
        }
        return count;
    }

    private static int depth(IQuadTreeNode<Integer> node)
    {
        int depth = 0;
        for (int i = 0; i < node.getChildCount(); i++)
        {
            depth = Math.max(depth, depth(node.getChild(i)));
        }
        // A leaf counts as depth 1, so a root with one leaf child gives 2.
        return depth + 1;
    }
}
