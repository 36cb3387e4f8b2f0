package usi.rMan;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import usi.common.DeviceEntry;
import usi.common.Settings;
import usi.common.SocketProtocol;
import usi.common.TreeMsg;

/**
 * The "Graphical Status" tab: a tree of device groups holding destinations. Each destination
 * shows the source routed to it on each of its levels and whether that level is locked or
 * protected. A status view file holds the tree: a line "GROUP name" for each group, followed by
 * a line "DEVICE name" for each of its destinations. Commands (TreeMsg) are queued by addCommand
 * and carried out in turn by a worker thread, which may wait for the device tables.
 */
@SuppressWarnings("serial")
public class TreeStatusView extends JPanel implements Runnable
{
    private static final int REFRESH = 8;     // own command: relabel every destination

    private JFrame frame;
    private DeviceTablePanel deviceTable = DeviceTablePanel.getInstance();
    private LinkedBlockingQueue<TreeMsg> commands = new LinkedBlockingQueue<TreeMsg>();
    private Hashtable<Integer, int[]> routes = new Hashtable<Integer, int[]>();   // destination index -> source per level
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Status View");
    private DefaultTreeModel treeModel = new DefaultTreeModel(root, true);
    private JTree tree = new JTree(treeModel);

    /** A destination in the tree: its name, the router's device of that name (null if none) and its label */
    class Dest
    {
        String name;
        DeviceEntry entry;
        volatile String label;

        Dest(String name) { this.name = name; label = name; }

        public String toString() { return label; }
    }

    public TreeStatusView(JFrame frame, Settings settings, rManApp app)
    {
        this.frame = frame;
        setLayout(new BorderLayout());
        tree.setShowsRootHandles(true);
        add(new JScrollPane(tree));
        Thread worker = new Thread(this, "rManTreeStatus");
        worker.setDaemon(true);
        worker.start();
    }

    /** Queues a copy of the command for the worker */
    public void addCommand(TreeMsg msg) throws InterruptedException
    {
        commands.put(new TreeMsg(msg));
    }

    private void queue(int cmd)
    {
        TreeMsg msg = new TreeMsg();
        msg.cmd = cmd;
        commands.add(msg);
    }

    public void communicationsUp(SocketProtocol protocol)
    {
    }

    /** The routing is gone until the next matrix status */
    public void communicationsDown()
    {
        routes.clear();
        queue(REFRESH);
    }

    /** Each destination was relabelled by its crosspoint update */
    public void matrixStatusDone()
    {
    }

    /** Binds the tree's destinations to the loaded devices */
    public void matrixInformationPowerUpDone()
    {
        queue(4);
    }

    public void deviceUpdate()
    {
        queue(4);
    }

    /** Relabels the destinations, e.g. after a lock changed */
    public void updateGui()
    {
        queue(REFRESH);
    }

    public void run()
    {
        while (true) {
            try {
                TreeMsg msg = commands.take();
                switch (msg.cmd) {
                    case 0: addGroup(); break;
                    case 1: addDevice(); break;
                    case 2: deleteSelection(); break;
                    case 3: readFile(msg.file); break;
                    case 4: connect(); break;
                    case 5: writeFile(msg.file); break;
                    case 6: closeFile(); break;
                    case 7: routes.put(msg.out, msg.input); relabel(msg.out); break;
                    case REFRESH: relabel(-1); break;
                }
            } catch (final Exception e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(frame, e.toString(), "Graphical Status", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }
    }

    private DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, Object o, boolean group)
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(o, group);
        treeModel.insertNodeInto(node, parent, parent.getChildCount());
        tree.scrollPathToVisible(new TreePath(node.getPath()));
        return node;
    }

    private void addGroup() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                String name = JOptionPane.showInputDialog(frame, "Group name:", "Add Device Group", JOptionPane.QUESTION_MESSAGE);
                if ((name != null) && (name.length() > 0)) addNode(root, name, true);
            }
        });
    }

    /** Adds a destination, chosen from the router's, to the selected group */
    private void addDevice() throws Exception
    {
        final Object names[] = deviceTable.getOutputNames().toArray();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TreePath path = tree.getSelectionPath();
                DefaultMutableTreeNode group = (path == null) ? root : (DefaultMutableTreeNode) path.getLastPathComponent();
                if (!group.getAllowsChildren()) group = (DefaultMutableTreeNode) group.getParent();
                if (group == root) {
                    JOptionPane.showMessageDialog(frame, "Select a device group first", "Add Device", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                Object name = JOptionPane.showInputDialog(frame, "Destination:", "Add Device", JOptionPane.QUESTION_MESSAGE,
                                                          null, names, null);
                if (name != null) addNode(group, new Dest((String) name), false);
            }
        });
        connect();
    }

    private void deleteSelection() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TreePath paths[] = tree.getSelectionPaths();
                if (paths == null) return;
                for (TreePath path : paths)
                    if (path.getLastPathComponent() != root)
                        treeModel.removeNodeFromParent((DefaultMutableTreeNode) path.getLastPathComponent());
            }
        });
    }

    private void readFile(final String file) throws Exception
    {
        final DefaultMutableTreeNode groups = new DefaultMutableTreeNode();
        DefaultMutableTreeNode group = null;
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("GROUP ")) groups.add(group = new DefaultMutableTreeNode(line.substring(6), true));
                else if (line.startsWith("DEVICE ")) group.add(new DefaultMutableTreeNode(new Dest(line.substring(7)), false));
            }
        } finally {
            in.close();
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                root.removeAllChildren();
                while (groups.getChildCount() > 0) root.add((DefaultMutableTreeNode) groups.getFirstChild());
                root.setUserObject(new File(file).getName());
                treeModel.reload();
                for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
            }
        });
    }

    private void writeFile(String file) throws Exception
    {
        PrintWriter out = new PrintWriter(file);
        try {
            for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements(); ) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() instanceof Dest) out.println("DEVICE " + ((Dest) node.getUserObject()).name);
                else if (node != root) out.println("GROUP " + node.getUserObject());
            }
        } finally {
            out.close();
        }
    }

    private void closeFile() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                root.removeAllChildren();
                root.setUserObject("Status View");
                treeModel.reload();
            }
        });
    }

    /** Binds each destination in the tree to the router's device of its name, then relabels all */
    private void connect()
    {
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements(); ) {
            Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (o instanceof Dest) ((Dest) o).entry = deviceTable.getOutputDeviceEntry(((Dest) o).name);
        }
        relabel(-1);
    }

    /** Relabels the destinations of a device index (-1: all) */
    private void relabel(int out)
    {
        ArrayList levelNames = deviceTable.getLevelNames();
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements(); ) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (!(node.getUserObject() instanceof Dest)) continue;
            Dest d = (Dest) node.getUserObject();
            if ((out >= 0) && ((d.entry == null) || (d.entry.getIndex() != out))) continue;
            d.label = label(d, levelNames);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    treeModel.nodeChanged(node);
                }
            });
        }
    }

    /** "name   level: source ..." for each level the destination is on (number not 0), with its lock */
    private String label(Dest d, ArrayList levelNames)
    {
        if (d.entry == null) return d.name + "   (not in the router)";
        String label = d.name;
        int route[] = routes.get(d.entry.getIndex());
        int lock[] = DeviceTableModel.getLock(d.entry.getIndex());
        for (int i = 0; i < DeviceTablePanel.MAX_LEVELS; i++) {
            if (d.entry.getNumber(i) == 0) continue;
            DeviceEntry src = ((route == null) || (route[i] < 0)) ? null : deviceTable.getInputDeviceEntry(route[i]);
            label += "   " + levelNames.get(i) + ": " + ((src == null) ? "-" : src.getName());
            if ((lock != null) && ((lock[0] & (1 << i)) != 0))
                label += ((lock[1] & (1 << i)) != 0) ? " (locked)" : " (protected)";
        }
        return label;
    }
}
