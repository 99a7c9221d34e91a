/*
 * Presents an ordered list of member properties as one property with a single name. setPropValue
 * hands the same value access to every member. The index of the member that last accepted a value
 * is kept in that access, or in a local field while no access is attached. Each set call tries the
 * members in order and keeps the first that accepts the value, and reads, defaults, key and
 * serialisation go to that active member. A member of type group, of which at most one is allowed,
 * also exposes its nested properties through the lookup and collection methods.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/** A property that holds several properties.
 *
 *  It takes the first property which succeeds in storing the value supplied by
 *  the user.
 *
 *  All member properties refer to the same property.
 */
public class CompositeProperty extends Property {

    /**
     * Members in the order they were added. That order decides which member a set call tries
     * first. The composite's CompositeCheck2 holds each member's check at the same index as the member.
     */
    private final List<Property> members = new ArrayList<>(2);
    /**
     * Active member index, used only when no value access is attached or the access holds a
     * negative index. It starts at the first member, and setActiveIndex writes it only while
     * getPropValue() is null.
     */
    private int activeIndex = 0;


    /**
     * Resolves the member to delegate to: a non-negative index from the value access wins,
     * otherwise the local activeIndex is used. An index past the end of the member list makes
     * members.get throw.
     */
    private Property activeMember() {
        return Optional.ofNullable(getPropValue())
                .map(PropertyValueAccess::getCompositeIndex)
                .filter(i -> i >= 0)
                .map(members::get)
                // There's no active index from the value access
                // so get the last index set, or the first one if
                // it hasn't been set.
                .orElseGet(() -> members.get(activeIndex));
    }


    /**
     * Writes the index where activeMember will read it, so with an access attached the local field
     * is left unchanged.
     */
    private void setActiveIndex(int index) {
        if(getPropValue() != null)
            getPropValue().setCompositeIndex(index);
        else
            activeIndex = index;
    }


    @Override
    public void setPropValue(PropertyValueAccess propValue) {
        // Every member gets the composite's access, so whichever member accepts a value stores it
        // in the same place the composite reads from.
        super.setPropValue(propValue);
        for(Property p : members)
            p.setPropValue(propValue);
    }


    /** Constructs a new composite property.
     *
     *  Will automatically have a combined checklist of its members.
     */
    public CompositeProperty( Property member ) {
        // Starts from an empty CompositeCheck2; the other constructor adds the member's check to it.
        this(member, new CompositeCheck2());
    }


    /** Constructs a new composite property.
     *
     *  @param member the first member, may not be a selection or reference array
     *  @param check  the combined check of the members
     */
    public CompositeProperty( Property member, CompositeCheck2 check ) {
        // The composite takes its type, name and description from the first member, while getType
        // later answers from the external or active member instead.
        super(member.getType(), member.getName(), member.getDescription(), check);
        // Selection and reference array members are rejected here and in addMember alike.
        if (member.getType() == PropertyType.selection) {
            throw new RuntimeException("Composite properties cannot have selection properties.");
        } else if (member.getType() == PropertyType.referencearray) {
            throw new RuntimeException("Composite properties cannot have reference array properties.");
        }
        members.add(member);
        ((CompositeCheck2) getCheck()).add(member.getCheck());
    }

    /** Adds a member to the composite property.
     *
     *  @param member the new extra member
     */
    public void addMember( Property member ) {
        // At most one member may carry an external value, and the composite's hasExternalValue is
        // true as soon as any member has one.
        if( hasExternalValue() && member.hasExternalValue() )
            throw new RuntimeException("Composite properties can have at most one external property");

        if (member.getType() == PropertyType.selection) {
            throw new RuntimeException("Composite properties cannot have selection properties.");
        }
        else if (member.getType() == PropertyType.referencearray) {
            throw new RuntimeException("Composite properties cannot have reference array properties.");
        }

        // Names must match exactly, since every member stands for the same property.
        if (!getName().equals(member.getName()))
            throw new RuntimeException("Composite property members must refer to the same property");

        // The member and its check are appended together, so each member's index equals the index
        // of its check in the CompositeCheck2, which removeMember relies on.
        members.add(member);
        ((CompositeCheck2) getCheck()).add(member.getCheck());
    }

    @Override
    public boolean isComposite()  {
        return true;
    }

    @Override
    public boolean isMatrixType() {
        return activeMember().isMatrixType();
    }


    @Override
    public ResetType getResetType() {
        // Delegates to the active member.
        return activeMember().getResetType();
    }

    /**
     * True if any member has an external value, checked in member order.
     */
    @Override
    public boolean hasExternalValue() {
        for(Property p: members )
            if( p.hasExternalValue() )
                return true;

        return false;
    }

    /** Returns the group property if we are combining a group with other properties.
     *
     * There can be at most one group.
    */
    public PropertyGroup isClipboardCopy() {
        // Scans every member rather than stopping at the first group, so a second group member
        // raises the exception. Returns null when no member is a group.
        PropertyGroup gProp = null;
        for(Property prop: members) {
            if(prop.getType() == PropertyType.group) {
                if( gProp != null )
                    throw new RuntimeException("Only one group prop allowed in composite props");
                gProp = (PropertyGroup)prop;
            }
        }
        return gProp;
    }

    @Override
    public PropertyType getType()   {
        // An external member fixes the reported type regardless of which member is active. With
        // several external members the first in order would win, though addMember allows only one.
        if(hasExternalValue()) {
            for(Property p: members) {
                if( p.hasExternalValue() ) return p.getType();
            }
        }
        return activeMember().getType();
    }


    @Override
    public Check getExternalCheck() {
        // Check of the first external member. Without one, it returns the combined CompositeCheck2 of
        // all members.
        for(Property p: members )
            if( p.hasExternalValue() )
                return p.getCheck();
        return getCheck();
    }

    @Override
    public void resetToDefault() throws FlException {
        // Resets only the first member without an external value and makes it active. If every
        // member is external, nothing is reset and the active index is unchanged.
        for (int i = 0; i < members.size(); i++)
            if(!members.get(i).hasExternalValue()) {
                members.get(i).resetToDefault();
                setActiveIndex(i);
                return;
            }
    }

    @Override
    public String getDefault() throws FlException {
        return activeMember().getDefault();
    }

    /**
     * Every typed getter forwards to activeMember(), so the value read comes from whichever member
     * last accepted a set, not from the first member.
     */
    @Override
    public String getString()  throws FlException {
        return activeMember().getString();
    }

    @Override
    public double getDouble()  throws FlException {
        return activeMember().getDouble();
    }

    @Override
    public int getInt()  throws FlException {
        return activeMember().getInt();
    }

    @Override
    public String[] getStringArray()  throws FlException {
        return activeMember().getStringArray();
    }

    @Override
    public String[][] getStringMatrix()  throws FlException {
        return activeMember().getStringMatrix();
    }

    @Override
    public double[] getDoubleArray() throws FlException {
        return activeMember().getDoubleArray();
    }

    @Override
    public double[][] getDoubleMatrix()  throws FlException {
        return activeMember().getDoubleMatrix();
    }

    @Override
    public int[] getIntArray() throws FlException {
        return activeMember().getIntArray();
    }

    @Override
    public boolean getBoolean()  throws FlException {
        return activeMember().getBoolean();
    }

    @Override
    public PropSet  getPropSet() throws FlException {
        return activeMember().getPropSet();
    }

    @Override
    public PropSet  getPropSet(String  filename) throws FlException {
        return activeMember().getPropSet(filename);
    }

    @Override
    public String getString( int index ) throws FlException {
        return activeMember().getString(index);
    }

    @Override
    public double getDouble( int index )throws FlException {
        return activeMember().getDouble(index);
    }

    @Override
    public int getInt( int index )throws FlException {
        return activeMember().getInt(index);
    }

    /**
     * A member signals rejection by throwing FlException, and the loop swallows it and tries the
     * next. Example: with members A and B, where A rejects the text and B accepts it, B stores the
     * value, index 1 becomes active and side effects fire once.
     */
    @Override
    public void set(String value) {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).set(value);
                // The index is recorded before side effects run, so code run by
                // activateSideEffects that reads this composite already sees the accepting member.
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        // Reached only when every member rejected the value; it always throws, so the active index
        // keeps its previous value.
        throwInvalidValue();
    }

    /**
     * Same first-accepting-member rule as set(String), applied to a double.
     */
    @Override
    public void set(double value) throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).set(value);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }

    @Override
    public void set(int value) throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).set(value);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }

    /**
     * Same rule for string arrays: the first member whose set does not throw becomes active.
     */
    @Override
    public void set(String[] value) throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).set(value);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }

    @Override
    public void set(double[] value) throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).set(value);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }

    @Override
    public void set(int[] value) throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).set(value);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }

    @Override
    public void set(boolean value)  throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).set(value);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }


    /**
     * The index is passed unchanged to each member in turn, and a member that rejects the value at
     * that index lets the next one try.
     */
    @Override
    public void setIndex(String value, int index) throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).setIndex(value, index);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }

    @Override
    public void setIndex(double value, int index) throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).setIndex(value, index);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }

    @Override
    public void setIndex(int value, int index) throws FlException {
        for (int i = 0; i < members.size(); i++) {
            try {
                members.get(i).setIndex(value, index);
                setActiveIndex(i);
                activateSideEffects();
                return;
            } catch (FlException ignored) {}
        }
        throwInvalidValue();
    }

    @Override
    public String describeValid() {
        // Starts with "#" and gives one line per member, each member's description turned into an
        // error string, so the result ends with a newline.
        StringBuilder sb = new StringBuilder();
        sb.append("#");
        for(Property prop: members)
            sb.append(FlLocale.getErrorString(prop.describeValid())).append("\n");
        return sb.toString();
    }


    @Override
    protected void throwInvalidValue() throws FlException {
        // Builds one exception that lists every member's valid values. Each member's description
        // is appended to the message, and each line of its check's describeValid becomes a
        // parameter pair with an empty key.
        FlException ex = new InvalidPropertyValueException(
                "X_can_be:#" + FlLocale.getString(getDescription()) );
        for(Property prop: members) {
            ex.appendMessage( prop.describeValid() );

            for( String s: prop.getCheck().describeValid() )
                ex.addParameterPair("", FlLocale.getErrorString(s));
        }

        this.addPropertyParameter(ex);
        // The general key is prepended after the member details are appended, so it leads the
        // final message.
        ex.prependMessage("Invalid_property_value");

        throw ex;
    }

    @Override
    public void toProp( PropertyBag p ) throws FlException {
        // Only the active member writes to the bag.
        activeMember().toProp(p);
    }

    @Override
    public void toProp( PropertyBag p, Collection<String> selection) {
        activeMember().toProp(p,selection);
    }

    @Override
    public void activateSideEffects() {
        super.activateSideEffects();
    }

    @Override
    protected void syncValue() {
        // Syncs the member at the local activeIndex, then writes that same index back through
        // setActiveIndex, which stores it into the value access when one is attached.
        members.get(activeIndex).sync();
        setActiveIndex(activeIndex);
    }


    // It was not clear at this point which member had a value set
    @Override
    public void recreateTransientData() {
        // Index to rebuild from: the access's composite index when an access exists, otherwise the
        // local field.
        int compositeIndex = Optional.ofNullable(getPropValue())
                .map(PropertyValueAccess::getCompositeIndex)
                .orElse(activeIndex);
        // A negative index can only come from the value access, since the local field is only ever
        // given non-negative values.
        if(compositeIndex < 0) {

            // Handle the case that the external value has been reset.
            if (hasExternalValue()) {
                // Applies only when an attached access holds no value and the external check
                // returns a non-null, empty array of allowed values. In that case the first
                // StringPropertyBase member gets its own default applied.
                if (getPropValue() != null && getPropValue().getValue() == null) {
                    String[] allowed = getExternalCheck().getAllowedValues();
                    if (allowed != null && allowed.length == 0) {
                        members.stream()
                                .filter(p -> p instanceof StringPropertyBase)
                                .map(p -> (StringPropertyBase) p)
                                .findFirst()
                                .ifPresent(p -> p.applyValue(null, p.getDefault(),false));
                    }
                }
            }

            // Tries members in order and makes active the first whose rebuild does not throw
            // FlException. If all throw, the method returns with the index unchanged.
            for (int i = 0; i < members.size(); i++) {
                try {
                    members.get(i).recreateTransientData();
                    setActiveIndex(i);
                    return;
                } catch (FlException ignored) {}
            }
        } else {
            // A known index rebuilds only that member and does not change the active index.
            members.get(compositeIndex).recreateTransientData();
        }
    }


    /////////////////////////////////////////////////////////////////
    //
    // Delegate methods that union the contained properties
    //
    /////////////////////////////////////////////////////////////////


    @Override
    public String getKey() throws FlException {
        // The key of the active member stands for the composite.
        return activeMember().getKey();
    }

    @Override
    public Property[] getAllProperties() {
        // With a group member, the result is this composite followed by the group's own
        // properties; without one, the base class decides.
        PropertyGroup gProp = isClipboardCopy();
        if( gProp != null ) {
            ArrayList<Property> ret = new ArrayList<>();
            ret.add(this);
            ret.addAll(Arrays.asList(gProp.getGroupProps()));
            return ret.toArray(new Property[ret.size()]);
        }
        else
            return super.getAllProperties();
    }


    @Override
    public Property[] getAllActiveProperties( Predicate<Property> activeState ) {
        // A composite rejected by the predicate hides all of its nested properties too.
        if( !activeState.test( this ) )
            return new Property[0];

        Property member = activeMember();
        if (member.getType() == PropertyType.group) {
            ArrayList<Property> ret = new ArrayList<>();
            ret.add(this);
            // The group's prop set is chosen by the composite's current string value, and only its
            // active properties are appended after this composite.
            ret.addAll(Arrays.asList(((PropertyGroup) member).getPropSet(getString()).getAllActiveProperties(activeState)));
            return ret.toArray(new Property[ret.size()]);
        } else
            return super.getAllActiveProperties(activeState);

    }


    @Override
    public Property getFromAllProperty(String name) {
        // The composite answers for its own name. Other names are looked up only inside a group
        // member, else null is returned.
        if( FlStringUtil.equals(name, this.getName()) ) return this;
        PropertyGroup gProp = isClipboardCopy();
        if( gProp != null )
            return gProp.getFromAllProperty(name);
        else
            return null;
    }

    @Override
    public void getFromAllProperties( Map<String,Property> map ) {
        String name = getName();
        // An entry already in the map under this name is kept, so the first property registered
        // for a name wins.
        if( !map.containsKey(name) )
            map.put(name,this);

        PropertyGroup gProp = isClipboardCopy();
        if( gProp != null )
            gProp.getFromAllProperties(map);
    }

    @Override
    public void collectKeyProperties(Map<String,Property> map) {
        // Base key properties come first, then those of the group member, if any.
        super.collectKeyProperties(map);
        PropertyGroup gProp = isClipboardCopy();
        if( gProp != null )
            gProp.collectKeyProperties(map);
    }

    @Override
    public void setParamDatabase(ParamDatabase database) {
        // The database is stored on the composite and pushed to every current member.
        paramDatabase = database;
        for( Property p: members )
            p.setParamDatabase(database);
    }


    @Override
    public boolean evaluate( PropertyValueAccess access ) {
        return activeMember().evaluate( access );
    }

    @Override
    public void mute() {
        // Muting and unmuting are applied to the composite and to every member alike.
        super.mute();
        for( Property p : members )
            p.mute();
    }

    @Override
    public void unmute() {
        super.unmute();
        for( Property p : members )
            p.unmute();
    }


    public Property[] getMembers() {
        // Returns a new array, so changing it leaves the member list untouched.
        return  members.toArray( new Property[members.size()] );
    }


    public boolean removeMember( Property element ) {
        int index = members.indexOf( element );
        // Unknown elements and the last remaining member are refused with false, so the composite
        // always keeps at least one member.
        if( index >= 0 && members.size() > 1 ) {
            members.remove( index );
            ((CompositeCheck2) getCheck()).remove( index );
            // Keeps activeIndex on the same member. With members A, B, C and active index 2 (C),
            // removing index 0 gives 1, still C. Removing the active member makes the first member
            // active. An index held by the value access is adjusted the same way.
            if( index == activeIndex )
                activeIndex = 0;
            else if( index < activeIndex )
                activeIndex--;
            PropertyValueAccess access = getPropValue();
            if( access != null && access.getCompositeIndex() >= 0 ) {
                int accessIndex = access.getCompositeIndex();
                if( accessIndex == index )
                    access.setCompositeIndex( 0 );
                else if( index < accessIndex )
                    access.setCompositeIndex( accessIndex - 1 );
            }
            return true;
        }
        else
            return false;
    }

    @Override
    public boolean includeSequenceInTag() {
        // True if any member is sequenced.
        for( Property p: members) {
            if( p.includeSequenceInTag() )
                return true;
        }
        return false;
    }

    @Override
    public boolean exchangeProp(String oldPropName, Property newProp) {
        // Only a group member can exchange a nested property; without one nothing changes and
        // false is returned.
        PropertyGroup gProp = isClipboardCopy();
        if( gProp != null )
            return gProp.exchangeProp(oldPropName, newProp);
        else
            return false;
    }



    /**
     *  Returns the kind of unit error a property has.
     */
    @Override
    public Property.UnitCheckType getUnitCheckType() {
        // Unit checks follow the active member, as the typed getters do.
        return activeMember().getUnitCheckType();
    }


    /**
     *  Delegates the unit error re-evaluation for a line and column to the active member.
     */
    @Override
    protected String reEvalUnitError(int linenr, int colnr) {
        return activeMember().reEvalUnitError(linenr, colnr);
    }
}
