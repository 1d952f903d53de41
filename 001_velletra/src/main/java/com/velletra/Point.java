/*
 * Mutable integer coordinate pair; copying null yields 0,0, and equals needs another Point with
 * both coordinates matching.
 */
package com.velletra;

public final class Point
{
	int	x, y;
	
	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public Point(Point p)
	{
		if (p != null)
		{
			x = p.x;
			y = p.y;
		}
	}
	
	public final boolean equals(Object o)
	{
		if (o instanceof Point)
		{
			Point that = (Point) o;
			if (this.x == that.x && this.y == that.y)
				return true;
		}
		return false;
	}
	
}
