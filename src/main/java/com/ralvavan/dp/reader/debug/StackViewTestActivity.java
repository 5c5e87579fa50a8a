/*
 * Debug activity that, when created, builds a list of ten ArticleGroup entries titled "Article0"
 * to "Article9". The lint suppression silences the warning for an activity that is not declared in
 * the manifest.
 */
package com.ralvavan.dp.reader.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.ArticleGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class StackViewTestActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        buildUI();
    }

    protected void buildUI()
    {
        List<ArticleGroup> list = new ArrayList<ArticleGroup>();

        for (int i = 0; i < 10; i++) {
            ArticleGroup article = new ArticleGroup();
            article.title = "Article" + i;
            list.add(article);
        }
    }
}
