/*
 * Wraps one analysis result so it travels as a single object; the no-argument constructor leaves
 * data null until setData is called.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.OrcAnalyzeData;

/**
 * Result of an OCR analysis.
 */
public class OrcAnalyzeDataEvent {
    private OrcAnalyzeData data;

    public OrcAnalyzeDataEvent() {
    }

    public OrcAnalyzeDataEvent(OrcAnalyzeData data) {
        this.data = data;
    }

    public OrcAnalyzeData getData() {
        return data;
    }

    public void setData(OrcAnalyzeData data) {
        this.data = data;
    }
}
