/*
 * Lists app links read from an XML file whose path arrives in the "filename" extra, and opens a
 * link's market address when its row is tapped. The links list goes to the adapter and the file to
 * LoadLinksTask, which starts in onCreate. parseLinks is the static SAX entry point that passes
 * parsed links to a callback.
 */
package com.priveria.allbackup.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveria.allbackup.restore.BaseActivity;
import com.priveria.allbackup.restore.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class AppLinksViewActivity extends BaseActivity implements
	AdapterView.OnItemClickListener{
	Context context;
    private ListView listView; 
    private LoadLinksTask loadTask;
    private DocumentFile documentFile;
    ArrayList<AppLink> links = new ArrayList<AppLink>();
    AppLinkListAdapter adapter;
	
    /**
     * Parses the stream as UTF-8 through AppLinksXmlHandler, which reports to resultCallback; read
     * and parse errors pass to the caller.
     */
    public static void parseLinks(InputStream in,AppLinkCallback resultCallback)throws IOException, SAXException {
		AppLinksXmlHandler handler = new AppLinksXmlHandler(resultCallback);
		Xml.parse(in, Xml.Encoding.UTF_8, handler);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_links_view_main);
		context = getApplicationContext();
        listView = (ListView)findViewById(android.R.id.list);
        findViewById(R.id.selectLinearLayout).setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        // Without extras, documentFile stays null and the task is given an array holding null.
        if (bundle != null) {
          documentFile = DocumentFile.fromFile(new File(bundle.getString("filename")));
        }
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(this);
        // The adapter holds the same links list object that this activity keeps.
        adapter = new AppLinkListAdapter(this, this, links);
        listView.setAdapter(adapter);
        loadTask = new LoadLinksTask(this);
        loadTask.executeTask(new DocumentFile[]{documentFile});
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) { 
		AppLink item =(AppLink) listView.getItemAtPosition(position);
		// Any failure, such as no app able to view the link, is printed and the tap ignored.
		try { 
			 Intent intent = new Intent(Intent.ACTION_VIEW); 
			 intent.setData(Uri.parse(item.marketLink)); 
			 startActivity(intent); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {    
	    case android.R.id.home:
			finish();
			handled = true;
	        break;
	    default:
	    	handled = super.onOptionsItemSelected(item);
	    	break;
	    }
	    return handled;
	}
}
