package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Data class for begin index and end index of a text selection
 */
public final class TextRange implements TextRange2 {

	/**
	 * The start point
	 */
	private int start;

	/**
	 * The end point
	 */
	private int end;

	/**
	 * The set selected bounds
	 */
	private int[] bounds;

	/**
	 * The selected text
	 */
	private String text;

	/**
	 * Range state
	 */
	private boolean valid = true;

	/**
	 * Vanilla constructor
	 */
	public TextRange() {
		this.start = -1;
		this.end = -1;
		this.bounds = new int[]{start, end};
	}

	/**
	 * Constructor with begin index, end index and selected text
	 * 
	 * @param beginIndex
	 *            Begin index
	 * @param endIndex
	 *            End index
	 * @param aText
	 *            Text data
	 */
	public TextRange(int beginIndex, int endIndex, String aText) {
		
		this.start = beginIndex;
		this.end = endIndex;
		this.text = aText;
		
		// swap max and min
		if (this.end < this.start || this.end == -1){
			int temp = this.end;
			this.end = this.start;
			this.start = temp;
		}

		this.bounds = new int[]{this.start, this.end};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getStart() {
		// Returns the smaller of start and end, even after the setters have reordered them.
		return (start > end ? end : start);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getEnd() {
		return (start < end ? end : start);
	}
	/**
	 * Here the page is the start index. getOffset gives the inclusive character count: start 3 and
	 * end 7 gives 5.
	 */
	@Override public final int getPage(){
		return start;
	}

	@Override public final void setStart(final int page){
		// bounds is only filled from an unset start; it is never read.
		if (this.bounds[0] < 0){
			bounds[0] = page;
		}
		this.start = page;
	}

	@Override public final int getLength(){
		// This returns the end index, not the count.
		return end;
	}

	@Override public final void setEnd(final int offset){
		this.end = offset;
	}

	@Override public final int getOffset() {
		return (end - start + 1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getText() {
		return text;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setText(final String text) {
		this.text = text;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final TextRange2 extendTo(final TextRange2 range) {
		TextRange2 source = (range == null) ? new TextRange() : range;

		source.setStart(this.start);
		source.setEnd(this.end);
		source.setText(this.text);

		return source;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isValid(){
		// A range with start equal to end covers one character and is valid.
		return start >= 0 && end >= start;
	}

	@Override public final boolean equals(Object other){
		if (other == this){
			return true;
		}
		else if (!(other instanceof TextRange)){
			return false;
		}
		else {
			final TextRange that = (TextRange)other;

			// Offset follows from start and end, so this check is redundant with the two below.
			// Text is not compared, and hashCode is not overridden.
			if (that.getOffset() != getOffset()){
				return false;
			}
			else if (that.end != this.end){
				return false;
			}
			else if (that.start != this.start){
				return false;
			}
		}

		return true;
	}
}
