package com.zentaria.nativeutil.properties;

/**
 * Maps allowed values to descriptions.
 * @see {@link DescribedValidator}
 */
public abstract class DescriptionMapper
{
    private final String[] dependProps;

    public DescriptionMapper(String[] dependProps)
    {
        // The array is kept without copying. DescribedValidator rejects a mapper whose array is
        // null or empty.
        this.dependProps = dependProps;
    }

    /**
     * Map allowed values to descriptions.
     * @param allowedValues Allowed values to convert.
     *
     * @return Descriptions corresponding to allowedValues.
     */
    public abstract String[] mapDescriptions(String[] allowedValues);

    /**
     * Get the list of properties this descriptionMapper depends on.
     * @return Dependent properties. Should always contain at least one entry.
     */
    public String[] getDependProps()
    {
        // This is the stored array itself, so changes to it are visible here.
        return this.dependProps;
    }
}
