/*
 * Shows a program guide grouped by day. On first creation it reads the xml stored under "PROGRAM"
 * and parses it into the static programList, which is kept across instances. splitProgramList
 * sorts the programs into per-day buckets in a TreeMap. getListViews turns each bucket into a
 * non-clickable weekday header row followed by one row per program, and the rows are shown through
 * a ProgramGuideAdapter. A configuration change recreates the activity, which rebuilds every row
 * from the cached list.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.adapters.ProgramGuideAdapter;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess.DbHandler;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.Program;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.ProgramList;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.Row;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.services.XmlParser;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads.ImageDownLoader;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.utils.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProgramsActivity extends CommonActivity{
	private String xml;
	/**
	 * Static, so it survives recreation. It stays null if parsing fails, in which case the next
	 * onCreate tries again and splitProgramList treats it as an empty list.
	 */
	public static ProgramList programList;
	private LinkedList<Row> rowViewList;

	/**
	 * Gives the field a non-null value before onCreate replaces it with the built rows.
	 */
	public ProgramsActivity(){
		rowViewList = new LinkedList<Row>();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		// Recreating reruns onCreate, so the rows are inflated again for the new configuration
		// from the cached programList.
		recreate();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setScreen();
		// Called without a target view; it is used only to request the statistics image for the
		// program list.
		new ImageDownLoader().download("http://tracker.example/mwa-tracker-app/image.gif?mwaStatArea=TV2BNEWSAPP_programlist&upid=YOUR_UPID", null);
		
		Log.e(LOG_TAG, "started program activty");

		if(programList == null){
			DbHandler dbHandler = new DbHandler(this);
			XmlParser xmlp = new XmlParser();
			xml = dbHandler.getXml("PROGRAM");

			try {
				Log.e(LOG_TAG, "started parse");
				programList = xmlp.parseProgramList(xml);
				Log.e(LOG_TAG, "end parse");
			} catch (ParserConfigurationException e) {
				Log.e("ProgramsActivity", "Could not parse programs", e);
			} catch (SAXException e) {
				Log.e("ProgramsActivity", "Could not parse programs", e);
			} catch (IOException e) {
				Log.e("ProgramsActivity", "Could not parse programs", e);
			}
		}
		Log.e(LOG_TAG, "fill program list");
		// A TreeMap orders its Calendar keys by time, so the days appear in chronological order.
		TreeMap<Calendar,ProgramList> splittedProgramList = splitProgramList(programList);
		Log.e(LOG_TAG, "get rowViews");
		rowViewList = getListViews(splittedProgramList);
		Log.e(LOG_TAG, "set adapter");
		ListView programGuide = (ListView) findViewById(R.id.program_list);
		ProgramGuideAdapter programAdapter = new ProgramGuideAdapter(this, rowViewList);
		programGuide.setAdapter(programAdapter);
	}


	@Override
	protected int getLayoutResourceId() {
		return R.layout.programguide;
	}

	@Override
	protected int getId() {
		return MENU_PROGRAMS;
	}
	
	private TreeMap<Calendar,ProgramList> splitProgramList(ProgramList programList){
		TreeMap<Calendar,ProgramList> splittedProgramList = new TreeMap<Calendar,ProgramList>();
		LinkedList<Program> programs = new LinkedList<Program>();
		if(programList != null){
			programs = programList.getProgramList();
		} 
		for(int i = 0; i < programs.size(); i++){
			// TreeMap finds keys with compareTo, which compares milliseconds. A new Calendar built
			// for the same date therefore matches the key already stored for that day.
			if(!splittedProgramList.containsKey(removeTimeFromCalendar(programs.get(i).getPubDate()))){
				ProgramList newProgramList = new ProgramList();
				newProgramList.getProgramList().add(programs.get(i));
				splittedProgramList.put(removeTimeFromCalendar(programs.get(i).getPubDate()), newProgramList);
			} else {
				splittedProgramList.get(removeTimeFromCalendar(programs.get(i).getPubDate())).getProgramList().add(programs.get(i));
			}
		}
		return splittedProgramList;
	}

	/**
	 * Builds a fresh Calendar that keeps only the day, month and year of pubDate, with the time
	 * fields cleared. For example, programs at 14:30 and at 21:00 on the same day get equal keys.
	 */
	private Calendar removeTimeFromCalendar(Calendar pubDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.DATE, pubDate.get(Calendar.DATE));
		cal.set(Calendar.YEAR, pubDate.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, pubDate.get(Calendar.MONTH));
		return cal;
	}
	
	
	/**
	 * For each day key, in ascending order, adds a header row and then that day's program rows in
	 * their original list order.
	 */
	public  LinkedList<Row> getListViews(TreeMap<Calendar,ProgramList> programList) {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinkedList<Row> rowList = new LinkedList<Row>();
		Set<Calendar> keys = programList.keySet();
		for(Calendar key : keys){
			LinkedList<Program> programs = programList.get(key).getProgramList();
			View view = inflater.inflate(R.layout.row_programheadline, null,
					false);
			TextView headline = (TextView) view
					.findViewById(R.id.row_programheadline_weekday);
			String[] wDays = getResources().getStringArray(R.array.week_days);
			Log.e(LOG_TAG, "get weekday: " +(key.get(Calendar.DAY_OF_WEEK)-1) );
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index
			// from 0 to 6. The week_days array must therefore start with Sunday and hold seven
			// entries.
			headline.setText(wDays[key.get(Calendar.DAY_OF_WEEK)-1]);
			Log.e(LOG_TAG, "weekday gotten");
			TextView day = (TextView) view.findViewById(R.id.row_programheadline_date);
			day.setText(Utils.getProgramDate(key));
			Row row = new Row();
			// Header rows are marked non-clickable, unlike the program rows that follow them.
			row.setClickable(false);
			row.setView(view);
			
			rowList.add(row);
			for(int i = 0; i < programs.size(); i++){
				view = inflater.inflate(R.layout.row_programitem, null, false);
				row = new Row();
				headline = (TextView) view.findViewById(R.id.row_programitem_title);
				headline.setText(programs.get(i).getTitle());
				TextView body = (TextView) view.findViewById(R.id.row_programitem_text);
				body.setText(programs.get(i).getDescription());
				TextView timestamp = (TextView) view.findViewById(R.id.row_programitem_time);
				timestamp.setText(Utils.makeSimpleTimeStamp(programs.get(i).getPubDate()));
				TextView category = (TextView) view.findViewById(R.id.row_programitem_category);
				// The category label is shown only for "Kanal Bornholm", in any letter case. A
				// null category would throw a NullPointerException here.
				if(programs.get(i).getCategory().equalsIgnoreCase("Kanal Bornholm")){
					category.setVisibility(View.VISIBLE);
					category.setText(programs.get(i).getCategory());
				} else {
					category.setVisibility(View.GONE);
				}
				row.setClickable(true);
				row.setView(view);
				rowList.add(row);
			}
		}
		
		return rowList;
	}
	/**
	 * Formats the date and time in medium style for the device's default locale.
	 */
	private String getDetailedDate(Calendar cal){
		Date date = cal.getTime();
		DateFormat formatter = DateFormat.getDateTimeInstance(
			    DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
	    return formatter.format(date);
	}

}
