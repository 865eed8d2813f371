package com.zalberio.midev.dbms.jdbc;

import java.sql.Connection;

import org.apache.tomcat.jdbc.pool.Validator;

/**
 * Adapt our IConnectionValidator to Tomcat Validator interface
 */
public final class TomcatValidatorAdapter implements Validator  {

	/**
	 * Any exception from the wrapped validator passes straight through to the pool.
	 */
	private final IConnectionValidator m_validator;

	private TomcatValidatorAdapter(IConnectionValidator m_validator) {
		super();
		this.m_validator = m_validator;
	}

	/**
	 * Implementation of the Tomcat Validator.validate interface
	 */
	public boolean validate(Connection connection, int validateAction) {
		// validateAction is ignored, so the same check runs on borrow, return, idle and init.
		return m_validator.validate(connection);
	}
	
	/**
	 * Factory static method. Create a TomcatValidatorAdapter with
	 * the given IConnectionValidator.
	 * @param connectionValidatorClassName - name of the class implementing IConnectionValidator.
	 * @return an adapter wrapping a new instance of the given validator class
	 */
	@SuppressWarnings("unchecked")
	final static TomcatValidatorAdapter withValidator(String connectionValidatorClassName) {
		try {
			// The class must have a public no-argument constructor and implement
			// IConnectionValidator. A wrong type fails at the assignment below, inside the try.
			Class<IConnectionValidator> validatorClass = (Class<IConnectionValidator>)Class.forName(connectionValidatorClassName);
			IConnectionValidator validator = validatorClass.newInstance();
			return new TomcatValidatorAdapter(validator);
		} catch (Exception e) {
			// Every failure, whether class not found, instantiation or wrong type, is reported as
			// IllegalArgumentException with the cause kept.
			throw new IllegalArgumentException("Unable to create validator for class: " + connectionValidatorClassName, e);
		}
	}
	
}
