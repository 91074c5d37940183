/*
 * Motion holds a point and an optional Direction, and Direction gives each constant an
 * abbreviation, a bit mask and a perpendicular flag for comparing directions.
 */
package com.dalvodex.gesturecontrol;

public class Motion {

	public enum Direction {

		左("L",1,true),
		右("R",2,true),
		上("U",4,true),
		下("D",8,true),
		/**
		 * Diagonal bits are unions of two single bits, for example 5 = 4 | 1.
		 */
		上_左("UL",5,false),
		上_右("UR",6,false),
		下_左("DL",9,false),
		下_右("DR",10,false),
		/**
		 * Bit 0 overlaps nothing, so isSimilarDirection matches these constants only with
		 * themselves.
		 */
		缩进("P",0,false),
		展开("E",0,false),
		点击("T",0,false),
		长按("H",0,false),
		顺时针旋转("CW",0,false),
		逆时针旋转("CCW",0,false);

		private String abreviation;

		int bit;
		boolean perpendicular;


		Direction(String abreviation, int bit, boolean perpendicular) {
			this.abreviation = abreviation;
			this.bit = bit;
			this.perpendicular = perpendicular;
		}


		public String getAbreviation() {
			return this.abreviation;
		}


		public int getBit() {
			return bit;
		}



		/**
		 * True for the same constant, or when exactly one of the two is perpendicular and their
		 * bits overlap: a bit-4 constant and a bit-5 constant give 4 & 5 = 4, so they match. Two
		 * perpendicular constants never match each other.
		 */
		public boolean isSimilarDirection(Direction direction) {
			return this == direction || ( perpendicular != direction.perpendicular && (this.getBit() & direction.getBit() ) > 0);
		}

	}

	private float x;
	private float y;
	private Direction direction;

	public Direction getDirection() {
		return direction;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean hasDirection() {
		return null != direction;
	}


	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "Motion [x=" + x + ", y=" + y + ", direction=" + direction + "]";
	}



}
