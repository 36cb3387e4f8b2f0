/*
 * Callbacks an implementer supplies to build destination, source and group objects from ids, names
 * and level bitmaps, and to receive status messages and a reload notice.
 */
package usi.AutoPanel;

public interface RouterDataConsumer
{
	public DstDevice newDstDevice(int id, String NumAndName, int groupID, long levelmap);
	public SrcDevice newSrcDevice(int id, String NumAndName, int groupID, long levelmap);
	public DevGroup newDevGroup(int id, String name);
	public void statusUpdate(String msg);
	public void dataReloaded();
}
