/*
 * Converts between stored annotation rows and SelectableAnnotation objects for the repository.
 * convert reads a cursor row into a PointPairAnnotation built from the start and end coordinates,
 * wraps it by the stored selection_mode into an underline, strike-through or highlight annotation,
 * and copies id, user_id and ref_id onto its target's label, title and note. createSaveValues does
 * the reverse, writing exactly two points, timestamps, the document id, the first chain entry's
 * paint color and a selection mode. getId and createSaveValues both go through ensureId, so an
 * annotation gets a random UUID label the first time it is saved or asked for its id.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.annotations.AnnotationRepository;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AbstractAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PointPairAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.StrikeThroughAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;
import com.ralvavan.dp.reader.layoutelements.pdf.textselection.DefaultAnnotationCreator;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.Iterator;
import java.util.UUID;

public final class AnnotationSqlMapper implements ISqlMapper {

    public AnnotationSqlMapper() {
    }


    @Override
    public final Object convert(Object obj) {
        Cursor cursor = (Cursor)obj;
        // Column indexes are looked up by name, so the column order in the query does not matter.
        int i = cursor.getColumnIndex("start_x");
        int j = cursor.getColumnIndex("start_y");
        int k = cursor.getColumnIndex("end_x");
        int l = cursor.getColumnIndex("end_y");
        Double startX = Double.valueOf(cursor.getDouble(i));
        Double startY = Double.valueOf(cursor.getDouble(j));
        Double endX = Double.valueOf(cursor.getDouble(k));
        Double endY = Double.valueOf(cursor.getDouble(l));
        // Stored doubles are narrowed to float because PointF holds floats.
        obj = new PointF((float)startX.doubleValue(), (float)startY.doubleValue());
        PointF end = new PointF((float)endX.doubleValue(), (float)endY.doubleValue());

        obj = new PointPairAnnotation(((PointF) (obj)), end);
        l = cursor.getInt(cursor.getColumnIndex("color"));


        SelectionStyle selectionStyle = new SelectionStyle();
        i = cursor.getInt(cursor.getColumnIndex("selection_mode"));
        // The three mode checks are independent; a mode matching none of them leaves the point
        // pair unwrapped.
        if(i == AnnotationRepository.AnnotationStyle.UNDERLINE.value) {

            // Underline and cross-out take fixed styles from DefaultAnnotationCreator, so the
            // stored color is ignored for them.
            obj = new UnderlineAnnotation(((SelectableAnnotation) (obj)), null, new DefaultAnnotationCreator().underlineStyle);
        }

        if(i == AnnotationRepository.AnnotationStyle.CROSS_OUT.value) {
            obj = new StrikeThroughAnnotation(((SelectableAnnotation) (obj)), null, new DefaultAnnotationCreator().crossOutStyle);
        }

        if(i == AnnotationRepository.AnnotationStyle.HIGHLIGHT.value) {
            // Only highlights use the stored color, applied as a fill on a fresh SelectionStyle.
            selectionStyle.paint.setColor(l);
            selectionStyle.paint.setStyle(Paint.Style.FILL);

            obj = new HighlightAnnotation(((SelectableAnnotation) (obj)), null, selectionStyle);
        }

        // The row id becomes the target's label, which ensureId reads back as the annotation's id.
        String value = cursor.getString(cursor.getColumnIndex("id"));
        ((SelectableAnnotation) (obj)).getTarget().setLabel(value);

        value = cursor.getString(cursor.getColumnIndex("user_id"));
        ((SelectableAnnotation) (obj)).getTarget().setTitle(value);

        value = cursor.getString(cursor.getColumnIndex("ref_id"));
        ((SelectableAnnotation) (obj)).getTarget().setNote(value);
        return obj;
    }


    @Override
    public final ContentValues createSaveValues(Object obj)
    {
        SelectableAnnotation selectableAnnotation = (SelectableAnnotation)obj;
        ContentValues values = new ContentValues();
        PointF[] points = selectableAnnotation.getPoints();

        // Index 0 is the start and index 1 the end, matching the four coordinate columns that
        // convert reads.
        if(points == null || points.length != 2)
            throw new IllegalStateException("Annotation can't be saved without ratios");

        // This may assign a new UUID and write it onto the annotation as its label.
        values.put("id", ensureId(selectableAnnotation));
        values.put("user_id", selectableAnnotation.getTitle());
        values.put("ref_id", selectableAnnotation.getNote());

        values.put("start_x", Float.valueOf(points[0].x));
        values.put("start_y", Float.valueOf(points[0].y));
        values.put("end_x", Float.valueOf(points[1].x));
        values.put("end_y", Float.valueOf(points[1].y));
        values.put("creation_date", Long.valueOf(selectableAnnotation.getCreatedAt()));
        values.put("modification_date", Long.valueOf(selectableAnnotation.getUpdatedAt()));
        // The pdf_path column is filled from the scale's document id.
        values.put("pdf_path", selectableAnnotation.getScale().documentId);
        // Color defaults to 0 when the chain is empty; otherwise only the first chain entry's
        // paint color is stored.
        int color = 0;
        Iterator<AbstractAnnotation> iterator = selectableAnnotation.getChain().iterator();
        if(iterator.hasNext())
            color = iterator.next().getSelection().paint.getColor();


        values.put("color", Integer.valueOf(color));

        // HIGHLIGHT is the default, and the checks run in order so the last match wins; an
        // annotation that is both highlight and strike-through is saved as CROSS_OUT.
        AnnotationRepository.AnnotationStyle mode = AnnotationRepository.AnnotationStyle.HIGHLIGHT;
        if(selectableAnnotation.isOfType(HighlightAnnotation.class))
            mode = AnnotationRepository.AnnotationStyle.HIGHLIGHT;
        if(selectableAnnotation.isOfType(UnderlineAnnotation.class))
            mode = AnnotationRepository.AnnotationStyle.UNDERLINE;
        if(selectableAnnotation.isOfType(StrikeThroughAnnotation.class))
            mode = AnnotationRepository.AnnotationStyle.CROSS_OUT;

        values.put("selection_mode", Integer.valueOf(mode.value));
        return values;
    }

    @Override
    public final String getId(Object obj) {
        // Asking for the id also assigns one if the annotation has none.
        return ensureId((SelectableAnnotation)obj);
    }

    // Returns the annotation's id, giving it a random one first if it has none yet.
    private static String ensureId(SelectableAnnotation annotation)
    {
        // Null is returned when the annotation or its target is null; an empty label is treated
        // like a missing one.
        String id = null;
        if(annotation != null && annotation.getTarget() != null)
        {
            id = annotation.getTarget().getLabel();
            if(TextUtils.isEmpty(id))
            {
                id = UUID.randomUUID().toString();
                annotation.getTarget().setLabel(id);
            }
        }
        return id;
    }
}
