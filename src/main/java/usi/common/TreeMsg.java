package usi.common;

/**
 * A command for the graphical status view (usi.rMan.TreeStatusView.addCommand).
 * cmd: 0 add group, 1 add device, 2 delete selection, 3 read file, 4 connect,
 * 5 write file, 6 close file (file: the status view file), 7 crosspoint update
 * (out: the destination, input: the source on each level, -1 where none).
 */
public class TreeMsg {

    public int cmd;
    public String file;
    public int out;
    public int[] input;

    public TreeMsg() {
    }

    public TreeMsg(TreeMsg msg) {
        cmd = msg.cmd;
        file = msg.file;
        out = msg.out;
        input = msg.input;
    }
}
