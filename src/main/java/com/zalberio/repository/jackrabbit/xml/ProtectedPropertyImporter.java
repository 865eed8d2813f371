/*
 * Imports two protected properties during a repository XML import, jcr:created and jcr:createdBy,
 * which the default importer would otherwise handle. init looks up NodeImpl's non-public
 * internalSetProperty method by reflection and makes it callable. handlePropInfo then converts
 * each matching single-valued property and writes it straight onto the parent node through that
 * method. Every other property, and any property whose write fails, is passed to the default
 * handling.
 */
package com.zalberio.repository.jackrabbit.xml;

import com.zalberio.midev.logging.Logger;

import java.lang.reflect.Method;

import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.jackrabbit.core.NodeImpl;
import org.apache.jackrabbit.core.util.ReferenceChangeTracker;
import org.apache.jackrabbit.core.value.InternalValue;
import org.apache.jackrabbit.core.xml.DefaultProtectedNodeImporter;
import org.apache.jackrabbit.core.xml.PropInfo;
import org.apache.jackrabbit.spi.Name;
import org.apache.jackrabbit.spi.QPropertyDefinition;
import org.apache.jackrabbit.spi.commons.conversion.NamePathResolver;

public class ProtectedPropertyImporter extends DefaultProtectedNodeImporter {
    private static final Logger LOG = Logger.getInstance(ProtectedPropertyImporter.class);
    /**
     * Stays null if the lookup in init fails, which turns off the direct write in handlePropInfo.
     */
    private Method m_internalSetPropertyMethod;

    @Override
    public boolean init(JackrabbitSession session, NamePathResolver resolver, boolean isWorkspaceImport, int uuidBehavior, ReferenceChangeTracker referenceTracker) {
        LOG.debug("init protected property importer...");
        try {
            // create setting method.
            m_internalSetPropertyMethod = NodeImpl.class.getDeclaredMethod("internalSetProperty", Name.class, InternalValue.class);
            m_internalSetPropertyMethod.setAccessible(true);
        }
        catch (NoSuchMethodException ex) {
            // A failed lookup is only logged, and initialisation still goes on to the parent
            // class.
            LOG.error(ex.getMessage());
        }

        return super.init(session, resolver, isWorkspaceImport, uuidBehavior, referenceTracker);

    }

    @Override
    public boolean handlePropInfo(NodeImpl parent, PropInfo protectedPropInfo, QPropertyDefinition def) throws RepositoryException {
        if (LOG.isDebugEnabled())
            LOG.debug("encounter a property... ");

        // The direct write needs both a property and the method found in init.
        if (protectedPropInfo != null && m_internalSetPropertyMethod != null) {
            InternalValue value = null;

            // Name.toString gives the expanded "{namespace}local" form, so the comparison uses the
            // full namespace URI.
            if ((protectedPropInfo.getName()).toString().equals("{http://www.jcp.org/jcr/1.0}created")) {
                Value[] values = protectedPropInfo.getValues(PropertyType.DATE, resolver);

                // Only exactly one value is imported; zero or several values leave value null and
                // fall through to the default handling.
                if (values != null && values.length == 1) {
                    value = InternalValue.create(values[0].getDate());
                }
            }
            else if ((protectedPropInfo.getName()).toString().equals("{http://www.jcp.org/jcr/1.0}createdBy")) {
                Value[] values = protectedPropInfo.getValues(PropertyType.STRING, resolver);

                if (values != null && values.length == 1) {
                    value = InternalValue.create(values[0].getString());
                }
            }

            // if protected property need import.
            if (value != null) {
                try {
                    // Returning true reports the property as handled, so the default importer does
                    // not process it again.
                    m_internalSetPropertyMethod.invoke(parent, protectedPropInfo.getName(), value);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("updated " + protectedPropInfo.getName() + " = " + value);
                    }

                    return true;
                }
                catch (Exception exp) {
                    // Any exception from the reflective call is logged, and the property then goes
                    // to the default handling.
                    LOG.error("failed to import protected property - " + protectedPropInfo.getName() + ", " + exp.getMessage());
                }
            }
        }

        // Reached for unmatched names, unconvertible values, a missing setter method or a failed
        // write.
        return super.handlePropInfo(parent, protectedPropInfo, def);
    }
}
