/*
 * Opens a .qix spatial index lazily: the constructor checks the magic bytes, picks the byte order
 * and reads the maximum depth, and each search starts from a fresh root node just after the
 * header. A DiskNode reads its own record when it is constructed and reads all its subnodes the
 * first time one is asked for, placing each sibling after the size of the one before. The
 * anonymous helper hands that root to the generic QuadTree search, and every method that would
 * change the tree throws. All nodes share the one file channel that close releases.
 */
package com.zalberio.midev.dp.qix;

import com.zalberio.midev.dp.index.quadtree.IQuadTreeHelper;
import com.zalberio.midev.dp.index.quadtree.IQuadTreeNode;
import com.zalberio.midev.dp.index.quadtree.IQuadTreeSearch;
import com.zalberio.midev.dp.index.quadtree.QuadTree;
import com.zalberio.midev.dp.index.quadtree.QuadTreeCursor;
import com.zalberio.midev.dp.shape.shp.ChannelReader;
import com.zalberio.midev.dp.shape.shp.ShapeFileException;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.util.DoubleRect;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a .qix quadtree index of a shapefile (the layout MapServer and GDAL write): a 16-byte
 * header ("SQT", byte order, version 1, 3 reserved bytes, shape count, maximum depth), then the
 * nodes depth first. A node is: the byte size of its subnodes' data, its bounds (minX, minY, maxX,
 * maxY), its shape count, the 0-based shape ids and its subnode count. Nodes are read as the
 * search reaches them.
 */
public final class QIXFile implements Closeable
{
    static final int HEADER_SIZE = 16;
    static final byte LSB_ORDER = 1;
    static final byte MSB_ORDER = 2;

    private final IFileChannel m_fileChannel;
    private final ByteOrder m_order;
    private final int m_maxDepth;

    public QIXFile(IFileChannel fileChannel)
    {
        m_fileChannel = fileChannel;
        // The header is first read little-endian because the magic and order bytes are single
        // bytes; only the integers need the file's order.
        final ByteBuffer header = ChannelReader.read(fileChannel, 0, HEADER_SIZE, ByteOrder.LITTLE_ENDIAN);
        if (header.get(0) != 'S' || header.get(1) != 'Q' || header.get(2) != 'T')
        {
            throw new ShapeFileException(fileChannel.getFile(), "not a .qix file");
        }
        final byte order = header.get(3);
        // Byte 3 selects the order: 2 is big-endian, 1 is little-endian, and any other value falls
        // back to the platform's native order.
        m_order = order == MSB_ORDER ? ByteOrder.BIG_ENDIAN
                : order == LSB_ORDER ? ByteOrder.LITTLE_ENDIAN : ByteOrder.nativeOrder();
        header.order(m_order);
        // The maximum depth is the int at bytes 12 to 15; the shape count at bytes 8 to 11 is not
        // read.
        m_maxDepth = header.getInt(12);
    }

    public QuadTreeCursor<Integer> search(IQuadTreeSearch search)
    {
        // A new root per search means nodes read by one search are not reused by the next; within
        // a search, subnodes once read stay on their parent.
        final DiskNode root = new DiskNode(HEADER_SIZE, null);
        return new QuadTree<Integer>(new IQuadTreeHelper<Integer>()
        {
            public IQuadTreeNode<Integer> getRootNode()
            {
                return root;
            }

            public IQuadTreeNode<Integer> createNode()
            {
                throw new UnsupportedOperationException("A .qix file is read only.");
            }

            public int getMaxDepth()
            {
                return m_maxDepth;
            }
        }).search(search);
    }

    @Override
    public void close()
    {
        m_fileChannel.close();
    }

    /**
     * A node read from the file; its subnodes are read when first asked for.
     */
    private final class DiskNode implements IQuadTreeNode<Integer>
    {
        private IQuadTreeNode<Integer> m_parent;
        private final DoubleRect m_bounds;
        private final int[] m_ids;
        private final int m_childCount;
        private final long m_firstChild;
        /** Byte size of this node, its own record plus its subnodes. */
        private final long m_size;
        private List<DiskNode> m_children;

        private DiskNode(long position, IQuadTreeNode<Integer> parent)
        {
            m_parent = parent;
            // The first 40 bytes hold the subnode byte size (4), four bound doubles (32) and the
            // shape count (4). The ids and the subnode count need a second read because their
            // length depends on that count.
            final ByteBuffer head = ChannelReader.read(m_fileChannel, position, 40, m_order);
            final int subnodeBytes = head.getInt();
            m_bounds = new DoubleRect(head.getDouble(), head.getDouble(), head.getDouble(), head.getDouble());
            final int count = head.getInt();
            final ByteBuffer rest = ChannelReader.read(m_fileChannel, position + 40, count * 4 + 4, m_order);
            m_ids = new int[count];
            for (int i = 0; i < count; i++)
            {
                m_ids[i] = rest.getInt();
            }
            m_childCount = rest.getInt();
            // The record is 44 + 4 × count bytes long and the first subnode follows it; a node at
            // 16 with 3 ids has its first subnode at 72, and with 200 subnode bytes its size is
            // 256.
            m_firstChild = position + 44 + count * 4L;
            m_size = 44 + count * 4L + subnodeBytes;
        }

        private List<DiskNode> children()
        {
            if (m_children == null)
            {
                // Children are read in file order because each child's start is known only from
                // the previous child's size, so asking for the last child reads all of them.
                m_children = new ArrayList<DiskNode>(m_childCount);
                long position = m_firstChild;
                for (int i = 0; i < m_childCount; i++)
                {
                    final DiskNode child = new DiskNode(position, this);
                    m_children.add(child);
                    position += child.m_size;
                }
            }
            return m_children;
        }

        public DoubleRect getBounds()
        {
            return m_bounds;
        }

        public void setBounds(DoubleRect bounds)
        {
            throw new UnsupportedOperationException();
        }

        public int getValueCount()
        {
            return m_ids.length;
        }

        public Integer getValue(int index)
        {
            return m_ids[index];
        }

        public void addValue(Integer value)
        {
            throw new UnsupportedOperationException();
        }

        public int getChildCount()
        {
            return m_childCount;
        }

        public IQuadTreeNode<Integer> getChild(int index)
        {
            return children().get(index);
        }

        public void addChild(IQuadTreeNode<Integer> child)
        {
            throw new UnsupportedOperationException();
        }

        public IQuadTreeNode<Integer> getParent()
        {
            return m_parent;
        }

        public void setParent(IQuadTreeNode<Integer> parent)
        {
            m_parent = parent;
        }

        public void clearChildren()
        {
            throw new UnsupportedOperationException();
        }

        public void clearValues()
        {
            throw new UnsupportedOperationException();
        }
    }
}
