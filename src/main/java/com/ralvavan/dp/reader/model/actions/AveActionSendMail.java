/*
 * Collects the parts of a mail action. Subject and body start null, while the three recipient
 * lists start empty and are filled through the lists the getters return.
 */
package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a mail composer with a subject, a body and the recipient lists.
 */
public class AveActionSendMail extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    private String _subject;
    private String _body;
    private List<String> _to = new ArrayList<String>();
    private List<String> _cc = new ArrayList<String>();
    private List<String> _bcc = new ArrayList<String>();

    public AveActionSendMail() {
        super(ACTION_TYPE_SENDMAIL);
    }

    public String getSubject() {
        return _subject;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }

    public String getBody() {
        return _body;
    }

    public void setBody(String body) {
        _body = body;
    }

    /**
     * Gives the live list, not a copy, so callers add recipients to it directly; the cc and bcc
     * getters work the same way.
     */
    public List<String> getTo() {
        return _to;
    }

    public List<String> getCC() {
        return _cc;
    }

    public List<String> getBCC() {
        return _bcc;
    }
}
