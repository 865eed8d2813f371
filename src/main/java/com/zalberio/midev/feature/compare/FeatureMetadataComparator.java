/*
 * Matches two feature metadata objects in two stages. First the attribute definition collections
 * go through the strict collection comparator. Then the primary keys are checked: their kinds must
 * match, and their key attributes are compared pairwise, in order, with the same strict definition
 * comparison.
 */
package com.zalberio.midev.feature.compare;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

import java.util.List;

/**
 * Compares feature metadata.
 */
public enum FeatureMetadataComparator {
    /**
     * Equal when the attribute definitions are strictly equal and the primary keys have the same
     * kind and attributes.
     */
    STRICT;

    public boolean equals(IFeatureMetadata a, IFeatureMetadata b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null
                || !AttributeDefinitionCollectionComparator.STRICT.equals(a.getAttributeDefinitions(), b.getAttributeDefinitions())) {
            return false;
        }
        PrimaryKeyMetadata keyA = a.getPrimaryKeyMetadata();
        PrimaryKeyMetadata keyB = b.getPrimaryKeyMetadata();
        // Both keys null, or the same object, counts as equal, because the definitions have
        // already matched.
        if (keyA == keyB) {
            return true;
        }
        if (keyA == null || keyB == null || keyA.getKeyType() != keyB.getKeyType()) {
            return false;
        }
        List<IAttributeDefinition> attributesA = keyA.getAttributes();
        List<IAttributeDefinition> attributesB = keyB.getAttributes();
        // Key attributes are compared by position, so the same attributes in another order do not
        // match.
        if (attributesA.size() != attributesB.size()) {
            return false;
        }
        for (int i = 0; i < attributesA.size(); i++) {
            if (!AttributeDefinitionCollectionComparator.STRICT.equals(attributesA.get(i), attributesB.get(i))) {
                return false;
            }
        }
        return true;
    }
}
