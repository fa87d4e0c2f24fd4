/*
 * Pairs a chart name with an artwork string; the constructor takes the name first, then the
 * artwork, and setters can replace either.
 */
package com.pelnotra.online.offline.bestquality.models;

public class TopChartsModel {
    private String artwork, chartName;

    public TopChartsModel(String chartName, String artwork) {
        this.chartName = chartName;
        this.artwork = artwork;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getChartName() {
        return chartName;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }
}
