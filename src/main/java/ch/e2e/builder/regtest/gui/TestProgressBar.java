package ch.e2e.builder.regtest.gui;

import ch.e2e.test.Testable;

import java.awt.Color;
import java.util.List;

import javax.swing.JProgressBar;

public class TestProgressBar extends JProgressBar{

	boolean error = false;
	
	public TestProgressBar(){
		super();
		setForeground(getStatusColor());
		setStringPainted(true);
		setString(""); //$NON-NLS-1$
	}
	
	private Color getStatusColor(){
		return error ? Color.red: Color.green;
	}
	
	/**
	 * resets all to initial values
	 *
	 */
	public void reset(){
		error = false;
		setForeground(getStatusColor());
		if(isVisible()){
			setValue(0);
			setString(""); //$NON-NLS-1$
		}
	}
	
	/**
	 * sets Maximum of this progressbar and the resets all to initial values
	 * @param max the progress will have when 100%
	 */
	public void start(int max){
		setMaximum(max);
		reset();
	}

	/**
	 * sets current step of this progressbar to value 
	 * @param value new current step of this progressbar, smaller or equal to value from setMaximum
	 * @param noErrors	if there are no errors so far
	 */
	public void step(int value, boolean noErrors){
		try{
			setValue(value);
			if(!error && !noErrors){
				error = true;
				setForeground(getStatusColor());
			}
		}catch(Exception e){}
	}

	public void testSelected(List<Testable> testables) {
		reset();
	}
}
