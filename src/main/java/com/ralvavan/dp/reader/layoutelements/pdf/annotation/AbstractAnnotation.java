package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The base implementation class for any {@link Annotation}. It is presented as an object decoration,
 * allowing to add nested annotations on top of a base {@link SelectableAnnotation}.
 * <p/>
 * Calls cascade through the chain of annotations, from the top-level annotation to its parents.
 * Title and note lookups are redirected to the root annotation when there is one.
 *
 * @param <T> the parent type of annotation; can be itself {@link AbstractAnnotation}
 */
public abstract class AbstractAnnotation<T extends Annotation> implements Annotation {

  /**
   * The wrapped annotation; calls that cascade go to it first. Methods here check it for null
   * before use.
   */
  protected T parent;
  protected SelectionStyle selection;
  protected boolean selectionEnabled;
  protected long updatedAt;
  protected long createdAt;
  protected String label;
  protected String note;
  protected String title;

  public AbstractAnnotation(T parent, SelectionStyle selection) {
    // Stored in whole seconds since the epoch, not milliseconds.
    createdAt = System.currentTimeMillis() / 1000L;

    this.parent = parent;
    this.selection = selection;
    this.selectionEnabled = false;

  }

  /**
   * Returns the root's title if there is a root, else the title stored on this annotation.
   */
  @Override
  public final String getTitle() {
    // getRoot() is evaluated twice; the title stored by setTitle is only returned when there is no
    // root.
    return getRoot() != null? getRoot().getTitle() : title;
  }

  /**
   * Stores the title on this annotation.
   */
  @Override
  public final void setTitle(final String title) {
    this.title = title;
  }

  /**
   * Returns the root's note if there is a root, else the note stored on this annotation.
   */
  @Override
  public final String getNote() {
    // As with the title, a note set on a decorator is hidden whenever a root exists.
    return getRoot() != null? getRoot().getNote() : note;
  }

  /**
   * Stores the note on this annotation.
   */
  @Override
  public final void setNote(final String note) {
    this.note = note;
  }

  @Override
  public boolean isOfType(Class type) {
    // A root-level decorator with a null parent matches only if this instance already matches.
    return type.isInstance(this) || (parent != null && parent.isOfType(type));
  }


  @Override
  public void draw(Canvas canvas) {
    if (parent != null) {
      parent.draw(canvas);
    }
  }

  /**
   * Returns the list of {@link AbstractAnnotation} found from the root up to this annotation.
   * The parent's chain is collected first and this annotation is appended last.
   *
   * @return a list of {@link AbstractAnnotation} found between the root and the current annotation,
   *         always ending with this annotation
   */
  @Override
  public final List<AbstractAnnotation> getChain() {
    // The chain is built from the root outwards, so the root-most decorator comes first and this
    // one comes last.
    List<AbstractAnnotation> chain = null;
    if (parent != null) {
      chain = parent.getChain();
    }
    // A parent may return null, for example a root that is not a decorator; start a fresh list in
    // that case.
    if (chain == null) {
      chain = new ArrayList<AbstractAnnotation>();
    }
    chain.add(this);
    return chain;
  }

  /**
   * Returns the selection style for the current annotation.
   *
   * @return the {@link SelectionStyle} of the current annotation instance
   */
  public final SelectionStyle getSelection() {
    return selection;
  }

  /**
   * Returns the text label of this annotation.
   *
   * @return the current label for the annotation; may be null
   */
  @Override
  public final String getLabel() {
    return label;
  }

  @Override
  public Annotation getRoot() {
    // Without a parent there is no root. The base annotation at the bottom of the chain answers
    // for itself.
    return parent != null ? parent.getRoot() : null;
  }

  /**
   * Returns the first annotation in chain, starting with this one, that matches the given type.
   *
   * @param clazz the class for which we should find a matching annotation
   * @return an instance of the specified class (A) or null if no match is found
   */
  @Override
  public final <A extends AbstractAnnotation> A findOfType(Class<A> clazz) {
    // A recursive walk down the chain; the first match wins, so an outer decorator shadows an
    // inner one of the same type.
    return clazz.isInstance(this) ? (A) this : parent != null ? parent.findOfType(clazz) : null;
  }

  /**
   * Returns the first annotation in chain, starting with this one, that matches the given type.
   * The search goes through all the decorators in chain until it finds a match.
   *
   * @param clazz the class for which we should find a matching annotation
   * @return an instance of the specified class (A) or null if no match is found
   */
  @Override
  public final <A extends Annotation> A findAnnotationOfType(Class<A> clazz) {
    return clazz.isInstance(this) ? (A) this : parent != null ? parent.findAnnotationOfType(clazz) : null;
  }

  @Override
  public final void setLabel(String label) {
    this.label = label;
  }

  @Override
  public void setSelectionEnabled(boolean enabled) {
    // The parent is updated first, so the whole chain agrees before this level changes.
    if (parent != null) {
      parent.setSelectionEnabled(enabled);
    }
    selectionEnabled = enabled;
  }

  @Override
  public void setUpdatedAt(long millis) {
    if (parent != null) {
      parent.setUpdatedAt(millis);
    }
    this.updatedAt = millis;
  }

  @Override
  public long getUpdatedAt() {
    // Returns the parent's value rather than the field set by setUpdatedAt; with no parent the
    // result is -1.
    return parent != null? parent.getUpdatedAt(): -1;
  }

  @Override
  public long getCreatedAt() {
    // The local createdAt field is ignored here; -1 means there is no parent.
    return parent != null? parent.getCreatedAt(): -1;
  }


}
