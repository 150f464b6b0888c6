/*
 * Compiles each expression text with exp4j against a fixed list of variable names and evaluates it
 * at points given as arrays. m_text and m_expr change together, and only in setExpression, so the
 * shown text is the one being evaluated. A text that fails to build or validate leaves both as
 * they were. eval binds every variable name to a coordinate of the input point before evaluating.
 */
package jv.function;

import java.util.Arrays;

import jv.object.PsDebug;
import jv.object.PsObject;
import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;

/**
 * Functions of some variables, each given as an expression text. Two variables are named u, v;
 * three are named x, y, z and also answer to u, v, w. Its inspector PuFunction_IP edits the
 * expressions, and a new expression updates the parent.
 */
public class PuFunction extends PsObject {
	protected int			m_numVariables;
	/** Names of the variables; name j stands for variable j modulo m_numVariables. */
	protected String[]		m_varName;
	protected String[]		m_text;
	protected Expression[]	m_expr;

	/** Create numFunctions functions of numVariables variables, each the constant 0. */
	public PuFunction(int numVariables, int numFunctions) {
		m_numVariables = numVariables;
		// Two variables give {u, v}; more than three still only get the names u, v, w.
		m_varName = numVariables == 3 ? new String[] {"x", "y", "z", "u", "v", "w"}
			: Arrays.copyOf(new String[] {"u", "v", "w"}, Math.min(numVariables, 3));
		m_text = new String[numFunctions];
		m_expr = new Expression[numFunctions];
		for (int i=0; i<numFunctions; i++)
			setExpression("0", i);
	}
	/** Get the number of functions. */
	public int getNumFunctions() {
		return m_text.length;
	}
	/** Get the expression text of function i. */
	public String getExpression(int i) {
		return m_text[i];
	}
	/**
	 * Set the expression of function i; one that does not parse gives a warning and the old
	 * expression stays.
	 * @return true if the expression was taken.
	 */
	public boolean setExpression(String text, int i) {
		Expression expr;
		try {
			expr = new ExpressionBuilder(text).variables(m_varName).build();
			// Validation with false checks the syntax without requiring the variables to have
			// values.
			ValidationResult res = expr.validate(false);
			if (!res.isValid())
				throw new IllegalArgumentException(res.getErrors().toString());
		} catch (RuntimeException e) {
			PsDebug.warning(e, "cannot parse expression '"+text+"', the old one stays");
			return false;
		}
		m_text[i] = text;
		m_expr[i] = expr;
		return true;
	}
	/** Evaluate function i at the point in. */
	public double eval(int i, double[] in) {
		// With three variables, name 3 (u) reads in[0] and name 5 (w) reads in[2], so w is the
		// same as z.
		for (int j=0; j<m_varName.length; j++)
			m_expr[i].setVariable(m_varName[j], in[j%m_numVariables]);
		return m_expr[i].evaluate();
	}
	/** Evaluate all functions at the point in, into out. */
	public void eval(double[] out, double[] in) {
		for (int i=0; i<m_text.length; i++)
			out[i] = eval(i, in);
	}
}
