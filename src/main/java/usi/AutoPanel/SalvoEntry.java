package usi.AutoPanel;

/**
 * This class is a utility class used internally by the Salvo class
 * 
 *
 */

public class SalvoEntry
{
	private DstDevice dst;
	private SrcDevice src;
	public int levels;

	@SuppressWarnings("unused")
	private RouterData routerData;

	public SalvoEntry(SrcDevice s, DstDevice d)
	{
		src = s;
		dst = d;

		// find intersection of levels
		levels = (int) (s.levels & d.levels);
	}

	public SalvoEntry(SrcDevice s, DstDevice d, int l)
	{
		dst = d;
		src = s;
		levels = l;
	}

	public SrcDevice src()
	{
		return src;
	}

	public void src(SrcDevice s)
	{
		src = s;
		return;
	}

	public DstDevice dst()
	{
		return dst;
	}

	public void dst(DstDevice d)
	{
		this.dst = d;
		return;
	}

	public int levels()
	{
		return levels;
	}

	public void levels(int l)
	{
		this.levels = l;
		return;
	}
}
