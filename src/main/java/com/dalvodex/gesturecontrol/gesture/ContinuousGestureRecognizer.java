package com.dalvodex.gesturecontrol.gesture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Recognises drawn gestures by comparing them with templates. A gesture is a list of points in
 * which null separates strokes. Each stroke is resampled to evenly spaced points, the whole
 * gesture is centred and scaled uniformly to a unit box, and the score is TOLERANCE divided by the
 * mean distance between corresponding points: a score of THRESHOLD or more is a match. Gestures
 * with a different number of strokes score 0.
 */
public class ContinuousGestureRecognizer {

	public static final double THRESHOLD = 1.0;

	/** Mean point distance, in units of the gesture's larger side, that still scores THRESHOLD. */
	private static final double TOLERANCE = 0.2;

	private static final int SAMPLES = 32;

	public static class Pt {
		public int x;
		public int y;

		public Pt(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public static class Template {
		public String id;
		public List<Pt> pts;
		public CustomGesture customGesture;

		public Template(String id, List<Pt> pts) {
			this.id = id;
			this.pts = pts;
		}
	}

	public static class Result {
		public Template template;
		public double prob;
		public int percent;

		Result(Template template, double prob) {
			this.template = template;
			this.prob = prob;
			this.percent = (int) Math.min(100, Math.floor(prob * 100));
		}
	}

	private final List<Template> templates;
	private final List<double[][]> shapes = new ArrayList<double[][]>();

	public ContinuousGestureRecognizer(List<Template> templates) {
		this.templates = templates;
		for (Template t : templates) {
			try {
				shapes.add(shape(t.pts));
			} catch (IllegalArgumentException e) {
				// a stored template too short to compare never matches
				shapes.add(null);
			}
		}
	}

	/**
	 * One result per template, best first.
	 */
	public List<Result> recognize(List<Pt> input) {
		final double[][] in = shape(input);
		final List<Result> results = new ArrayList<Result>();
		for (int i = 0; i < templates.size(); i++) {
			results.add(new Result(templates.get(i), score(in, shapes.get(i))));
		}
		Collections.sort(results, new Comparator<Result>() {
			@Override
			public int compare(Result lhs, Result rhs) {
				return Double.compare(rhs.prob, lhs.prob);
			}
		});
		return results;
	}

	private static double score(double[][] a, double[][] b) {
		if (b == null || a.length != b.length) {
			return 0;
		}
		double sum = 0;
		int count = 0;
		for (int s = 0; s < a.length; s++) {
			for (int i = 0; i < a[s].length; i += 2) {
				sum += Math.hypot(a[s][i] - b[s][i], a[s][i + 1] - b[s][i + 1]);
				count++;
			}
		}
		return TOLERANCE / Math.max(sum / count, 1e-9);
	}

	/**
	 * The strokes of a point list, each resampled to SAMPLES points (x, y pairs), centred on the
	 * gesture's box and scaled so that its larger side is 1.
	 */
	private static double[][] shape(List<Pt> pts) {
		final List<List<Pt>> strokes = new ArrayList<List<Pt>>();
		List<Pt> stroke = null;
		int points = 0;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (Pt p : pts) {
			if (p == null) {
				stroke = null;
				continue;
			}
			if (stroke == null) {
				stroke = new ArrayList<Pt>();
				strokes.add(stroke);
			}
			stroke.add(p);
			points++;
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);
		}
		if (points < 2) {
			throw new IllegalArgumentException("A gesture needs at least 2 points");
		}
		final double size = Math.max(1, Math.max(maxX - minX, maxY - minY));
		final double cx = (minX + maxX) / 2.0;
		final double cy = (minY + maxY) / 2.0;
		final double[][] result = new double[strokes.size()][];
		for (int s = 0; s < strokes.size(); s++) {
			result[s] = resample(strokes.get(s));
			for (int i = 0; i < result[s].length; i += 2) {
				result[s][i] = (result[s][i] - cx) / size;
				result[s][i + 1] = (result[s][i + 1] - cy) / size;
			}
		}
		return result;
	}

	private static double[] resample(List<Pt> stroke) {
		final double[] length = new double[stroke.size()];
		for (int i = 1; i < stroke.size(); i++) {
			length[i] = length[i - 1] + Math.hypot(stroke.get(i).x - stroke.get(i - 1).x, stroke.get(i).y - stroke.get(i - 1).y);
		}
		final double total = length[length.length - 1];
		final double[] out = new double[SAMPLES * 2];
		int j = 0;
		for (int k = 0; k < SAMPLES; k++) {
			final double at = total * k / (SAMPLES - 1);
			while (j < stroke.size() - 2 && length[j + 1] < at) {
				j++;
			}
			final Pt a = stroke.get(j);
			final Pt b = stroke.get(Math.min(j + 1, stroke.size() - 1));
			final double span = length[Math.min(j + 1, stroke.size() - 1)] - length[j];
			final double f = span > 0 ? (at - length[j]) / span : 0;
			out[2 * k] = a.x + (b.x - a.x) * f;
			out[2 * k + 1] = a.y + (b.y - a.y) * f;
		}
		return out;
	}

	/**
	 * A copy of the points, nulls kept, scaled uniformly and centred in the given box.
	 */
	public static List<Pt> normalize(List<Pt> pts, int x, int y, int width, int height) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (Pt p : pts) {
			if (p != null) {
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
				minY = Math.min(minY, p.y);
				maxY = Math.max(maxY, p.y);
			}
		}
		final int w = maxX - minX;
		final int h = maxY - minY;
		final double scale = w <= 0 && h <= 0 ? 1 : Math.min(w > 0 ? (double) width / w : Double.MAX_VALUE, h > 0 ? (double) height / h : Double.MAX_VALUE);
		final double offsetX = x + (width - w * scale) / 2.0;
		final double offsetY = y + (height - h * scale) / 2.0;
		final List<Pt> result = new ArrayList<Pt>(pts.size());
		for (Pt p : pts) {
			result.add(p == null ? null : new Pt((int) Math.round(offsetX + (p.x - minX) * scale), (int) Math.round(offsetY + (p.y - minY) * scale)));
		}
		return result;
	}
}
