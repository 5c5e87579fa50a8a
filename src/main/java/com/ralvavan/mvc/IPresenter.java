package com.ralvavan.mvc;

import android.widget.BaseAdapter;

/**
 * Presenter binding a model to a view; the adapter, when set, is refreshed on model changes.
 */
public interface IPresenter<M, V> {

	M getModel();

	V getView();

	void setModel(M model);

	void setView(V view);

	/**
	 * Optional. When it is refreshed is up to each implementation.
	 */
	void setAdapter(BaseAdapter adapter);
}
