/*
 * A background task that parses an XML string of action descriptions and hands each parsed action
 * to its LEWebView. doInBackground parses the text held in _data with SAX into an
 * AVEActionsParser. postExecute then calls webView.dispatchAction for each non-null entry in list
 * order. The webView field must be assigned before the task completes with a non-empty list.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;
import com.ralvavan.utils.os.Task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class LEWebViewActionsLoader extends Task{

	@Override
	public Object doInBackground() {
		List<AveActionDescription> actions = parseActions();
		return actions;
	}

	@Override
	public void postExecute(Object result) {
		// The cast matches what doInBackground returns.
		List<AveActionDescription> aveActions = (List<AveActionDescription>) result;
		if(aveActions != null && aveActions.size() > 0){
			for (AveActionDescription aveActionDescription : aveActions)
			{
				if (aveActionDescription != null && aveActionDescription instanceof AveActionDescription)
				{
					webView.dispatchAction(aveActionDescription);
				}
			}
		}
	}
	
	/**
	 * Package-private so that same-package code can assign the target view before the task is run.
	 */
	LEWebView webView;
	
	public LEWebViewActionsLoader(String load) {
		super(load);
	}
	
	private List<AveActionDescription> parseActions(){
		AVEActionsParser xmlHandler = new AVEActionsParser(null);
		try {
			// getBytes with no argument encodes with the platform default charset.
			InputStream xmlInputStream = new ByteArrayInputStream(((String)_data).getBytes());
			SAXParserFactory spfFactory = SAXParserFactory.newInstance();
			// Namespace awareness is turned on before the parser is created, so it applies to sp.
			spfFactory.setNamespaceAware(true);
			SAXParser sp = spfFactory.newSAXParser();
			// Do not resolve external entities; ignored where the reader does not support it
			try {
				sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) { }
			// A parse error is swallowed, and whatever list the handler holds at that point is
			// still returned.
			sp.parse(xmlInputStream, xmlHandler);
		} catch (Exception e) { }
		return xmlHandler.getAveActions();
	}
}
