/*
 * Contract for a parser that takes raw input lines one at a time, reports which parser kind it is
 * and can be shut down. The nested enum ties each parser kind to its implementation class.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;

public interface EventParser {

	public enum ParserEnum {
		/**
		 * This is the only constant with no class, so getParserClass returns null for it.
		 */
		NOT_DETECTED(null),
		HC_DEFAULT(HcDefaultEventParser.class),
		ICS_DEFAULT(IcsDefaultEventParser.class),
		HC_EGALAXI2C(HcEgalaxi2cEventParser.class),
		HC_FT5X(HcFt5x_tsEventParser.class),
		HC_NTRIG(HcNtrigEventParser.class),
		SPEN(SpenEventParser.class);

		private Class<? extends AbstractEventParser> parserClass;

		ParserEnum(Class<? extends AbstractEventParser> parserClass) {
			this.parserClass = parserClass;
		}

		public Class<? extends AbstractEventParser> getParserClass() {
			return parserClass;
		}

	}

	public void parse(String rawData) throws Exception;

	public EventParser.ParserEnum getParserName();

	void shutdown(Context context);
}
