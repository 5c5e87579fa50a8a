/*
 * Action description for a web link, holding the URL, two flags and the texts of an optional
 * warning dialog. The constructor fixes the type to ACTION_TYPE_GOTOWEB. Every other field starts
 * null or false, so a new instance has no URL and is neither extern nor local until its setters
 * run.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Opens a web link, in the reader or in an external browser, optionally after a warning dialog.
 */
public class AveActionGoToWeb extends AveActionDescription {
    /**
     * An explicit serial version keeps the identifier fixed across recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given, with no parsing or validation.
     */
    private String _url;
    private boolean _externMode;
    private boolean _local;
    /**
     * The four warning texts are set independently, and nothing here checks that they are given
     * together.
     */
    private String _warningTitle;
    private String _warningMessage;
    private String _cancelLabel;
    private String _validLabel;

    /**
     * Passing the type constant up lets code handling an AveActionDescription tell this action
     * apart by its type.
     */
    public AveActionGoToWeb() {
        super(ACTION_TYPE_GOTOWEB);
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public boolean isExternMode() {
        return _externMode;
    }

    public void setExternMode(boolean externMode) {
        _externMode = externMode;
    }

    public boolean isLocal() {
        return _local;
    }

    public void setLocal(boolean local) {
        _local = local;
    }

    public String getWarningTitle() {
        return _warningTitle;
    }

    public void setWarningTitle(String warningTitle) {
        _warningTitle = warningTitle;
    }

    public String getWarningMessage() {
        return _warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        _warningMessage = warningMessage;
    }

    public String getCancelLabel() {
        return _cancelLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        _cancelLabel = cancelLabel;
    }

    public String getValidLabel() {
        return _validLabel;
    }

    public void setValidLabel(String validLabel) {
        _validLabel = validLabel;
    }
}
