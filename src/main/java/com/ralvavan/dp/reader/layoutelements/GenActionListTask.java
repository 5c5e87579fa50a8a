/*
 * A Task whose doInBackground returns the subclass's loadData list; postExecute casts that list
 * back and hands it to listener, together with the stored AveGenAction.
 */
package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.os.Task;

import java.util.List;

public abstract class GenActionListTask<R> extends Task {

    public GenActionListener<R> listener;

    public GenActionListTask(AveGenAction data) {
        super(data);
    }

    public abstract List<R> loadData();

    @Override
    public Object doInBackground() {
        return loadData();
    }

    @Override
    public void postExecute(Object result) {

        List<R> students = (List<R>) result;
        // listener must be assigned before postExecute runs, because it is used without a null
        // check.
        listener.onResult((AveGenAction) _data, students);

    }

}
