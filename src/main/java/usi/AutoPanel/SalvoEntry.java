/*
 * Pairs one source with one destination and a levels bitmask for a single take. The two-argument
 * constructor derives the levels as the bits both devices share: source levels 0b0111 and
 * destination levels 0b0101 give 0b0101, cast down to an int.
 */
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

	public SalvoEntry(SrcDevice src, DstDevice dst)
	{
		this.src = src;
		this.dst = dst;

		// find intersection of levels
		levels = (int) (src.levels & dst.levels);
	}

	/**
	 * Uses the given levels as they are, without checking them against either device's levels.
	 */
	public SalvoEntry(SrcDevice src, DstDevice dst, int levels)
	{
		this.dst = dst;
		this.src = src;
		this.levels = levels;
	}

	public SrcDevice src()
	{
		return src;
	}

	public void src(SrcDevice src)
	{
		this.src = src;
		return;
	}

	public DstDevice dst()
	{
		return dst;
	}

	public void dst(DstDevice dst)
	{
		this.dst = dst;
		return;
	}

	public int levels()
	{
		return levels;
	}

	public void levels(int levels)
	{
		this.levels = levels;
		return;
	}
}
