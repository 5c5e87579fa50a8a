package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;

public class LEBackgroundPDFDescription extends LEPDFDescription {

    private static final long serialVersionUID = -6159188163914673781L;
    
    /**
     * The preview path is null until it is set; the preview size fields default to 0.
     */
    private String _pdfPreviewPath = null;
    private int _previewWidth;
    private int _previewHeight;
    
    /**
     * Installs the background PDF status type in place of the parent's status.
     */
    @Override
    public void initStatus() 
    {
        _status = new LEBackgroundPDFStatus(this);
    }
    
    /**
     * Set the path to the pdf preview
     * @param previewPath
     */
    public void setPDFPreviewPath(String previewPath) {
        _pdfPreviewPath = previewPath;
    }
    
    public String getPDFPreviewPath() {
        return _pdfPreviewPath;
    }

    /**
     * @return the previewHeight
     */
    public int getPreviewHeight() {
        return _previewHeight;
    }
    
    /**
     * @param previewHeight the previewHeight to set
     */
    public void setPreviewHeight(int previewHeight) {
        _previewHeight = previewHeight;
    }
    
    /**
     * @return the previewWidth
     */
    public int getPreviewWidth() {
        return _previewWidth;
    }
    
    /**
     * @param previewWidth the previewWidth to set
     */
    public void setPreviewWidth(int previewWidth) {
        _previewWidth = previewWidth;
    }
}
