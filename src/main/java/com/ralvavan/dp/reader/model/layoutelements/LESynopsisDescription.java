/*
 * Describes a synopsis element as an ordered list of cells, each with a title, a description and a
 * list of actions, plus a flag for scaling the text.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class LESynopsisDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 8392521171465584255L;
	boolean _scaleText;

	/**
	 * Cell is an inner, non-static class, so each instance is created through an enclosing
	 * LESynopsisDescription, e.g. synopsis.new Cell().
	 */
	public class Cell {

		private String _title;
		private String _description;
		private List<AveActionDescription> _actions;

		public Cell() {
			_actions = new ArrayList<AveActionDescription>();
		}

		public String getTitle() {
			return _title;
		}

		public void setTitle(String title) {
			_title = title;
		}

		public String getDescription() {
			return _description;
		}

		public void setDescription(String description) {
			_description = description;
		}

		public List<AveActionDescription> getActions() {
			return _actions;
		}

		public void addAction(AveActionDescription action) {
			_actions.add(action);
		}
		
		/**
		 * Clears the cell's own list and copies the given elements into it instead of keeping the
		 * caller's list, so later changes to that list do not reach the cell.
		 */
		public void setActions(List<AveActionDescription> actions) {
			_actions.clear();
			_actions.addAll(actions);
		}
	}

	private List<Cell> _cells = new ArrayList<LESynopsisDescription.Cell>();

	public LESynopsisDescription() {
	}

	public List<Cell> getCells() {
		return _cells;
	}

	public void addCell(Cell cell) {
		_cells.add(cell);
	}
	
	/**
	 * Same copy-in behaviour as Cell.setActions: the cell list object stays the same and only its
	 * contents are replaced.
	 */
	public void setCells(List<Cell> cells){
		_cells.clear();
		_cells.addAll(cells);
	}

	public boolean getScaleText() {
		return _scaleText;
	}

	public void setScaleText(boolean scaleText) {
		this._scaleText = scaleText;
	}
}
