package com.zentaria.nativeutil;

import com.zentaria.nativeutil.compare.CompareConstants;
import com.zentaria.nativeutil.properties.Property;
import com.zentaria.util.classes.CsXMLWriter;
import com.zentaria.util.interfaces.Copyable;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an XML style report of a comparison algorithm
 */
public class ComparisonResult extends CsXMLWriter implements Copyable<ComparisonResult>, Closeable{
	/** Result of the comparison */
	public static enum Result{equal, differ, conflict, missing};
	/** Direction of a merge */
	public static enum MergeTarget{toRemote, toLocal};

	/**
	 * Source of property values
	 */
	public interface PropertyValueSource{
		default boolean handles(Property prop){ return false; }

		default String getStringValue(Property prop){
			return null;
		}

		default int getIntValue(Property prop){
			return 0;
		}

		default double []getDoubleArrayValue(Property prop){
			return null;
		}

		default int getTolerance(Property prop){
			return 0;
		}
	}

	/**
	 * Outcome of one value comparison. setResult yields only equal or differ, so conflict and
	 * missing never come from these helpers.
	 */
	public static class ValueComparison{
		public ComparisonResult.Result result;
		public String leftValue;
		public String rightValue;

		public ValueComparison setResult(boolean res){
			result = res ? Result.equal : Result.differ;
			return this;
		}

		/**
		 * Records both values for the report and sets the result from FlStringUtil.equals.
		 */
		public static ValueComparison compareStrings(String leftValue, String rightValue) {
			ValueComparison valueComparison = new ValueComparison();
			valueComparison.leftValue = leftValue;
			valueComparison.rightValue = rightValue;
			return valueComparison.setResult(FlStringUtil.equals(leftValue, rightValue));
		}

		/**
		 * Passes when the values differ by at most tolerance, e.g. 10 and 12 with tolerance 2
		 * count as equal. The value fields are left unchanged.
		 */
		public ValueComparison compareInts(int leftValue, int rightValue, int tolerance) {
			return setResult(Math.abs(leftValue - rightValue) <= tolerance);
		}

		/**
		 * A null tolerance means exact equality. Otherwise only tolerance[0] is used: first as an
		 * absolute bound, then for FlNumberUtil.nearlyEqual. For example, 1.0 and 1.05 with
		 * tolerance 0.1 pass the absolute check.
		 */
		public ValueComparison compareDoubles(double leftValue, double rightValue, double[] tolerance) {

			if(tolerance == null){
				return setResult(leftValue == rightValue);
			}

			if(Math.abs(leftValue - rightValue) <= tolerance[0]){
				return setResult(true);
			}else{
				return setResult(FlNumberUtil.nearlyEqual(leftValue, rightValue, tolerance[0]));
			}
		}

		/**
		 * Arrays of different length differ. Pairs where both sides are numbers compare as
		 * doubles, and other pairs compare as strings. The first unequal pair decides, and two
		 * empty arrays are equal.
		 */
		public ValueComparison compareStringArrays(String[] leftValues, String[] rightValues, double[] tolerance) {
			if(leftValues.length != rightValues.length){
				return setResult(false);
			}
			for(int i = 0; i < leftValues.length; ++i){
				String left = leftValues[i];
				String right = rightValues[i];
				if(FlStringUtil.isNumber(left) && FlStringUtil.isNumber(right)){
					double leftNum = Double.parseDouble(left);
					double rightNum = Double.parseDouble(right);
					// compareDoubles sets result as a side effect, and the next line reads it.
					compareDoubles(leftNum, rightNum, tolerance);
					if(result != Result.equal){
						return this;
					}
				}else{
					if(!FlStringUtil.equals(left, right)){
						return setResult(false);
					}
				}
			}
			return setResult(true);
		}
	}

	/**
	 * Default value source
	 * answers all requests with false, null or 0
	 */
	public static final PropertyValueSource DEFAULT_VALUE_SOURCE = new PropertyValueSource(){	};

	/**
	 * Comparison listener interface
	 */
	public interface ComparisonListener{
		default void onStart(ComparisonResult results){};
		
		/** Process custom type of object
		 * @param object The object to be processed.
		 * @return a comparison code, or -1 if the object is not handled
		 */
		default int compareObjects(Object object){ return -1; }
		
		/** Decides which is the preferred direction for the merge operation
		 * @param leftTo The proposed merge direction
		 * @return the preferred merge direction
		 */
		default ComparisonResult.MergeTarget defaultMergeTarget(MergeTarget leftTo){ return MergeTarget.toRemote;}
		
		default void writeAttributes(Object object, AttributesImpl attributes){}

		default void onEnd(ComparisonResult results){};
	}

	/**
	 * Default comparison listener answers all requests with default results
	 */
	public static final ComparisonListener DEFAULT_LISTENER = new ComparisonListener(){};

	public boolean strictComparison = false;
	/**
	 * Being transient, this flag is not part of serialization, and clone does not copy it either.
	 */
	public transient boolean skipUnchanged = false;
	
	// blocks the comparison of all textual values matching this expression
	private Pattern noComparePattern = null;
	
	public boolean ignoreCase;
	/**
	 * Source of property values
	 */
	public PropertyValueSource valueSource = DEFAULT_VALUE_SOURCE;
	/**
	 * comparison listener interface
	 */
	public ComparisonListener comparisonListener = DEFAULT_LISTENER;
	/**
	 * comparison mode
	 */
	public CompareConstants.TermResolver compareMode = CompareConstants.DEFAULT_TERM_RESOLVER;

	
	// set when the output writer is a StringWriter
	private StringWriter stringWriter;

	/**
	 * Output results of the comparison 
	 * @param writer The writer used.
	 */
	public ComparisonResult(Writer writer){ this(writer, 2); }
	
	/**
	 * Output results of the comparison 
	 * @param writer The writer used.
	 */
	public ComparisonResult(Writer writer, int level){
		// All output passes through a BufferedWriter, so text reaches the underlying writer only
		// when the buffer is flushed or closed.
		super(new BufferedWriter(writer), level);
		// The unwrapped StringWriter is kept so that getOutputString can read what has been
		// flushed so far.
		if(writer instanceof StringWriter){ stringWriter = (StringWriter)writer; }
	}
	
	
	/**
	 * Returns the buffered writer the output is written to.
	 * @return writer used.
	 */
	public BufferedWriter getWriter(){ return writer; }

	/**
	 *  Gets the generated output if the writer is a {@link StringWriter}
	 * @return The output string or "" if a different kind of writer is used
	 */
	public String getOutputString(){
		return stringWriter != null ? stringWriter.toString() : "";
	}

	/**
	 * Starts an XML document
	 */
	@Override
	public void startDocument(){
		super.startDocument();
		// The listener runs after the document has been started, so anything it writes goes inside
		// the document.
		comparisonListener.onStart(this);
	}

	/**
	 * Ends an XML document
	 */
	@Override
	public void endDocument(){
		// The listener runs before the document is ended, so it can still add content.
		comparisonListener.onEnd(this);
		super.endDocument();
	}
	
	@Override
	public void close(){
		try{
			this.writer.close();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			this.writer = null;
		}
	}

	@Override
	public ComparisonResult clone(){
		StringWriter writer = new StringWriter();
		ComparisonResult report = new ComparisonResult(writer); 
		report.strictComparison = strictComparison;
		report.noComparePattern = noComparePattern;
		report.ignoreCase = ignoreCase;
		report.valueSource = valueSource;
		report.comparisonListener = comparisonListener;
		return report;
	}


	public void setNoComparePattern(String noCompareRE){
		// A null expression leaves the current pattern unchanged. An invalid one throws and also
		// leaves the previous pattern in place.
		if(noCompareRE == null) return;
		try{
			this.noComparePattern = Pattern.compile(noCompareRE);
		}catch(PatternSyntaxException e){
			throw new IllegalArgumentException("Illegal 'noCompare' expression: '" + noCompareRE + "'.", e);
		}
	}

	/**
	 * Returns true if there is an expression specified that protects string value against comparison.
	 */
	public boolean hasNoComparePattern(){
		return this.noComparePattern != null;
	}

	/**
	 * Returns true if a given expression matches the expression specified for the exclusion filter.
	 * @param value - string to check
	 * @return <code>true</code> if string matches the pattern, otherwise <code>false</code>
	 */
	public boolean matchesNoCompare(String value){
		if(noComparePattern != null){
			// matches() must cover the whole string, so the pattern "tmp" does not match "tmp1".
			return noComparePattern.matcher(value).matches();
		}else{
			return false;
		}
	}

}
