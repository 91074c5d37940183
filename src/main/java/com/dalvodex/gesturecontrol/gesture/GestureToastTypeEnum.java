/*
 * Two toast styles; toString of each returns its fixed display title.
 */
package com.dalvodex.gesturecontrol.gesture;

public enum GestureToastTypeEnum {
	WHITE_BLUE("白/蓝 图标"), STANDARD("系统风格");
	private String title;

	private GestureToastTypeEnum(String title) {
		this.title = title;
	}

	/**
	 * 获取枚举类型的描述
	 */
	@Override
	public String toString() {
		return this.title;
	}
}
