package com.lf.commons.chart;

import com.lf.commons.i18n.Translations;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.util.List;

import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYSeries;
import org.knowm.xchart.style.markers.SeriesMarkers;

/**
 * A factory class for elements which come from Open Source Charts (XChart)
 */
public class ChartFactory {

    /**
     * Instances are only allowed at design time; everywhere else the constructor throws, so
     * callers use the static methods.
     */
    @Translations(entries = {})
    public ChartFactory() throws InstantiationException {
	if (!Beans.isDesignTime()) {
	    throw new InstantiationException("Do not use this constructor!");
	}
    }

    /**
     * Creates a new empty {@link XYChart} of 600x400 pixels.
     * 
     * @param title
     *            The title of the chart
     * @param xTitle
     *            The title of the x axis
     * @param yTitle
     *            The title of the y axis
     * @return a chart
     */
    public static XYChart createChart(String title, String xTitle, String yTitle) {
	// Create Chart
	XYChart chart = new XYChart(600, 400);
	chart.setTitle(title);
	chart.setXAxisTitle(xTitle);
	chart.setYAxisTitle(yTitle);
	return chart;
    }

    /**
     * Adds a plain line series with no point markers. The x and y arrays are handed to the chart
     * as they are.
     */
    public static XYSeries addLineSeries(XYChart chart, String name, double[] x, double[] y,
	    Color color) {
	XYSeries series = chart.addSeries(name, x, y);
	series.setLineColor(color);
	series.setMarker(SeriesMarkers.NONE);
	return series;
    }

    public static XYSeries addLineSeriesFromLists(XYChart chart, String name, Color color, List xList, List yList) {
	XYSeries series = chart.addSeries(name, xList, yList);
	series.setLineColor(color);
	series.setMarker(SeriesMarkers.NONE);
	return series;
    }
    
    /**
     * Adds a series drawn as circle markers in the given color; the line color is left at the
     * chart default.
     */
    public static XYSeries addMarkerSeries(XYChart chart, String name, Color color, List xList, List yList) {
	XYSeries series = chart.addSeries(name, xList, yList);
	series.setMarkerColor(color);
	series.setMarker(SeriesMarkers.CIRCLE);
	return series;
    }
    
    /**
     * Renders the chart to an image at the chart's own size, which is 600x400 for charts made by
     * createChart.
     */
    public static BufferedImage toBufferedImage(XYChart chart) {
	return BitmapEncoder.getBufferedImage(chart);
    }
}
