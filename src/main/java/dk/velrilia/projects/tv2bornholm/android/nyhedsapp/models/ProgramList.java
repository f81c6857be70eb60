package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models;

import java.util.LinkedList;

/**
 * The programs of the program feed, in feed order.
 */
public class ProgramList {
	private LinkedList<Program> programList = new LinkedList<Program>();

	public LinkedList<Program> getProgramList() {
		return programList;
	}
}
