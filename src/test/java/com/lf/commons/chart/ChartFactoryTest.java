/*
 * Builds an XYChart with one line series and one marker series in set colours, renders it to an
 * image, and scans the pixels for both colours. Adding a second series named cpu is expected to
 * throw.
 */
package com.lf.commons.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.knowm.xchart.XYChart;

/**
 * A chart with a line and a marker series rendered to an image.
 */
class ChartFactoryTest {

	/**
	 * Scans every pixel and masks off the alpha byte with 0xffffff, so only red, green and blue
	 * are compared. It returns on the first match, and false if no pixel matches.
	 */
	private static boolean contains(BufferedImage image, Color color) {
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff))
					return true;
		return false;
	}

	@Test
	void rendersSeriesIntoImage() {
		XYChart chart = ChartFactory.createChart("Load", "time", "percent");
		// Distinct, saturated colours make it unlikely that axis, grid or text pixels match either
		// one by chance.
		Color line = new Color(200, 10, 20), markers = new Color(10, 20, 200);
		ChartFactory.addLineSeries(chart, "cpu", new double[] {1, 2, 3}, new double[] {10, 80, 30}, line);
		ChartFactory.addMarkerSeries(chart, "disk", markers, List.of(1, 2, 3), List.of(5, 50, 20));

		BufferedImage image = ChartFactory.toBufferedImage(chart);
		// 600 by 400 is the size toBufferedImage is expected to render.
		assertEquals(600, image.getWidth());
		assertEquals(400, image.getHeight());
		assertTrue(contains(image, line));
		assertTrue(contains(image, markers));
		// a second series of the same name is refused
		assertThrows(IllegalArgumentException.class,
				() -> ChartFactory.addLineSeries(chart, "cpu", new double[] {1}, new double[] {1}, line));
	}
}
