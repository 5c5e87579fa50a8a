package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class used to generate an HTML email report from a template.<br/>
 * Subclasses provide the headers and rows sections; the inner class {@link AttributeCreator} makes easier the creation of HTML tags.
 */
public abstract class ReportEmailTemplatingHelper {

    public static final int DEFAULT_TEMPLATE_RAW_RESSOUCE = R.raw.monitored_email_default_template;

    public static final String DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER = "template_headers_place_holder";
    public static final String DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER = "template_rows_place_holder";
    public static final String DEFAULT_TEMPORARY_RENDERED_FILE_NAME = "email_report_temp";
    public static final String MORE_LINK_LABEL = "more";
    public static final String LESS_LINK_LABEL = "less";
	
	public static final String DEFAULT_TEMPLATE = "monitored_email_default_template.html";

    /**
     * Class used to create HTML attributes.
     * It only contains a map that links a name of the attribute and a value.<br/>
     * You will use add() method to set attributes.
     * Null or empty keys are not set.
     */
    public static class AttributeCreator{
        /**
         * A HashMap does not keep order, so attributes may come out in any order within a tag.
         */
        private Map<String, String> attributes;

        public AttributeCreator(){
            attributes = new HashMap<>();
        }

        public AttributeCreator add(String key, String value){
            // Null and empty keys are dropped, but null values are still stored. open() passes
            // each value to TextUtils.htmlEncode.
            if(key != null && !key.equals("")){
                attributes.put(key, value);
            }

            return this;
        }

        public Map<String, String> getAttributes(){
            return attributes;
        }
    }

    /**
     * Method to simplify way to create a more link tag. You need to set an id to target a container section.
     * You should also check that you did add a container with given data-target.
     * @return A entirely generated more link tag.
     */
    protected static String getMoreLink(String dataTarget){
        AttributeCreator attributes = new AttributeCreator();
        attributes.add("href", "#")
                .add("class", "more-link")
                .add("data-target", dataTarget)
                .add("data-toggle-label-1", MORE_LINK_LABEL)
                .add("data-toggle-label-2", LESS_LINK_LABEL)
        ;

        StringBuilder link = new StringBuilder();
        // The leading space separates the link from the text that comes before it.
        link.append(" ")
            .append(open("a", false, attributes.getAttributes()))
            .append(MORE_LINK_LABEL)
            .append(close("a"));

        return link.toString();
    }

    /**
     * Simply returns a starting tag "<${tag-name}>".
     * @param tag         name of tag to open
     * @return            given tag open tag.
     */
    public static String open(String tag){
        return open(tag, false);
    }

    /**
     * Simply returns a starting tag "<${tag-name}>".
     * @param tag          name of tag to open
     * @param selfClosing  if tag is self closing
     * @return             given tag open tag.
     */
    public static String open(String tag, boolean selfClosing){
        // This overload writes no attributes, so "!DOCTYPE html" opens as <!DOCTYPE html>.
        return !selfClosing ? "<" + tag + ">" : "<" + tag + " />";
    }

    /**
     * Simply returns a starting tag "<${tag-name} attributes* >".
     * @param tag                    name of tag to open
     * @param selfClosing            if tag is self closing
     * @param attributes             Map used to create HTML attribute. Each entry key will be the name of the attribute and the associated value will be it's value.
     * @return                       given tag open tag.
     */
    public static String open(String tag, boolean selfClosing, Map<String,String> attributes){
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<" + tag);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            // Attribute values are HTML-escaped, but tag and attribute names are written as given.
            // The output takes the form name = "value", with spaces around the equals sign.
            stringBuilder.append(" ").append(entry.getKey()).append(" = \"").append(TextUtils.htmlEncode(entry.getValue())).append("\"");
        }

        if(!selfClosing){
            stringBuilder.append(">");
        }
        else{
            stringBuilder.append(" />");
        }

        return stringBuilder.toString();
    }

    /**
     * Simply returns an ending tag "</${tag-name} >".
     * @param   tag name of tag to close
     * @return  given tag close tag.
     */
    public static String close(String tag){
        return "</" + tag + ">";
    }

    public static String getDocBeginning() {
        return open("!DOCTYPE html") + open("html")
                + open("head")
                + open("title") + close("title")
                + close("head")
                + open("body");
    }

    public static String getDocEnding() {
        return close("body") + close("html");
    }

    /**
     * Method that append String string a given number of times
     * @param string        String to append
     * @param number        Count of times to append the string
     * @return              String containing the given string appended number times.
     */
    public static String multiAppend(String string, int number){
        StringBuilder builder = new StringBuilder();
        // A zero or negative number yields an empty string.
        for(int i = 0 ; i < number ; i++){
            builder.append(string);
        }

        return builder.toString();
    }

    public String getLink(String href, String text){
        return open("a", false, new AttributeCreator().add("href", href).getAttributes()) + text + close("a");
    }

    /**
     * Return a String object formatted that represents a HTML Document, wrapping the given body.<br/>
     * You can use methods open and close to open and close a tag.
     * @return A String object formatted that represents a HTML Document.
     */
    public static String getSimpleDoc(StringBuilder body) {
        return getDocBeginning() + "" + body.toString() + "" + getDocEnding();
    }

    /**
     * Method to render temporary email file to send from a template.<br/>
     * Use template_headers_place_holder to insert line on headers section and template_rows_place_holder to insert lines in table.<br/>
     * The template is read from the raw resource DEFAULT_TEMPLATE_RAW_RESSOUCE.
     * @param context Application context
     * @return The rendered temporary file, or null if rendering failed
     */
    public File render(Context context){
        // Initialize temporary file
        File tempFile = null;

        FileOutputStream outputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // The temp file name comes from createTempFile in the cache directory, not from
            // DEFAULT_TEMPORARY_RENDERED_FILE_NAME. Each call creates a new file, and nothing here
            // deletes them.
            tempFile = File.createTempFile("email_packets_report_temp", ".html", context.getCacheDir());
            bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(DEFAULT_TEMPLATE_RAW_RESSOUCE)));
            outputStream = new FileOutputStream(tempFile);

            // Insert headers
            String headers = renderHeaders();
            // Insert rows
            String rows = renderRows();

            Boolean headersInserted = false;
            Boolean rowsInserted = false;
            String line;
            while((line = bufferedReader.readLine()) != null){
                // Try to enter headers
                if(!headersInserted && line.contains(DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER)) {
                    line = line.replace(DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER, headers);
                    headersInserted = true;
                }
                // Try to insert rows
                if(!rowsInserted && line.contains(DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER)) {
                    line = line.replace(DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER, rows);
                    rowsInserted = true;
                }
                // readLine strips line terminators and none are written back, so the output is one
                // long line. Markup that relies on line breaks, such as pre blocks or script
                // comments, would change meaning. getBytes uses the platform's default charset,
                // and the reader likewise decodes with the default charset.
                outputStream.write(line.getBytes());
            }
            outputStream.flush();
            outputStream.close();
            bufferedReader.close();

            // The file is made world-readable, presumably so another app, such as an email client,
            // can open the attachment.
            tempFile.setReadable(true, false);
        }
        catch (Exception e) { return null; }
        finally {
            try {
                // Closing again after the normal-path close has no effect on these streams.
                if (outputStream != null)
                    outputStream.close();

                if (bufferedReader != null)
                    bufferedReader.close();
            }
            catch (IOException e2) { /* Don't care */ }
        }

        return tempFile;
    }

    /** Method that returns the headers html inserted in place of the headers placeholder. */
    public abstract String renderHeaders();
    /** Method that returns the rows html inserted in place of the rows placeholder.*/
    public abstract String renderRows();
}
