package com.zenriza.ui.sql.editors.configuration;

import com.zenriza.ui.sql.ISQLDictionary;
import com.zenriza.ui.sql.ISQLDictionary.Item;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Completion processor.
 */
public class SQLCompletionProcessor implements IContentAssistProcessor {

    /**
     * Comparator for proposal definition.
     *
     */
    class ICompletionProposalComparator implements Comparator<ICompletionProposal> {

        /**
         * @param i1
         * @param i2
         * @see Comparator#compare(Object, Object)
         */
        @Override
        public int compare(ICompletionProposal i1, ICompletionProposal i2) {
            // Orders proposals by their label using the default locale's collator, so the order
            // follows language rules rather than raw character codes.
            String s1 = i1.getDisplayString();
            String s2 = i2.getDisplayString();
            return Collator.getInstance().compare(s1, s2);
        }

    }

    public SQLCompletionProcessor(ISQLDictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * Typing '.' after a datastore name opens the column list.
     */
    private char[] activationChars = { '.' };
    private ISQLDictionary dictionary;

    /***********
     * HELPERS *
     ***********/
    private static final AdapterFactoryLabelProvider aflp = new AdapterFactoryLabelProvider(
            new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE));

    /**
     * Find available colums for given word.
     *
     * @param word
     *            : word used to find a completion suite
     * @param indexOfDatastoreSeparator
     *            : datastore separator position in word text. '-1' if there is none.
     */
    protected List<Item> getAvailableItems(String word, int indexOfDatastoreSeparator) {
        List<Item> availableItems = null;
        // is datastoreName specified in word (example myDB.sales_s)
        if (indexOfDatastoreSeparator > 0) {
            String datastoreName = word.substring(0, indexOfDatastoreSeparator);
            // For "myDB.sal" the datastore is "myDB" and the prefix "sal". For "myDB." the prefix
            // is empty, which matches every column.
            String colName = word.length() >= indexOfDatastoreSeparator + 1 ? word.substring(indexOfDatastoreSeparator + 1)
                    : null;
            // compute item list
            availableItems = dictionary.getItems()
                    .stream()
                    // filter datastore by name
                    .filter(i -> {
                        // Datastore names match without regard to case and unlabelled items are
                        // skipped. If several items share the label, all their children are
                        // offered.
                        return i.getLabel() != null && i.getLabel().equalsIgnoreCase(datastoreName);
                    })
                    // expand datastore's columns for this datastore
                    .flatMap(i -> i.getChildren().stream())
                    // filter column by name
                    .filter(i -> {
                        return colName == null || i.getLabel() != null
                                && i.getLabel().toLowerCase().startsWith(colName.toLowerCase());
                    })
                    // build list
                    .collect(Collectors.toList());
        } else {
            // word matches a datastore or a table
            availableItems = dictionary.getItems()
                    .stream()
                    // select item candidate
                    .filter(i -> {
                        // An empty word lists every top-level item; a null word lists none.
                        return word != null && (word.isEmpty() || i.getLabel().toLowerCase().startsWith(word.toLowerCase()));
                    })
                    // build list
                    .collect(Collectors.toList());
        }
        return availableItems;
    }

    /**
     * Create proposal object based on input text.
     *
     * @param item
     * @param replacedWord
     * @param offset
     * @return
     */
    protected ICompletionProposal createProposal(Item item, String replacedWord, int offset) {
        // Keeps the "datastore." part the user typed and appends the label. For "myDB.sa" and
        // label "sales" the text becomes "myDB.sales" and the cursor lands at 5 + 4 + 1 = 10.
        int datastoreSperatorIndex = replacedWord.indexOf(".");
        CompletionProposal p = null;
        // CASE datastore name or column in datastore
        if (datastoreSperatorIndex > 0) {
            p = new CompletionProposal(replacedWord.substring(0, datastoreSperatorIndex + 1) + item.getLabel(), // replacement
                                                                                                                // string.
                    offset, // replacement offset
                    replacedWord.length(), // length of text to
                                            // be replaced
                    item.getLabel()
                            .length()
                            + datastoreSperatorIndex + 1, // cursor position after

                    aflp.getImage(item.getData()), // Image to display
                    item.getLabel(), // Text to display
                    null, // Context information
                    null // Additional proposal info
            );
        } else {
            // CASE datastore or table name
            p = new CompletionProposal(item.getLabel(), // replacement string.
                    offset, // replacement offset
                    replacedWord.length(), // length of text to be replaced
                    item.getLabel().length(), // cursor position after

                    aflp.getImage(item.getData()), // Image to display
                    item.getLabel(), // Text to display
                    null, // Context information
                    null // Additional proposal info
            );
        }

        return p;
    }

    /**
     * Create proposal object based on input text.
     *
     * @param items
     * @param replacedWord
     * @param offset
     * @return
     */
    protected ICompletionProposal[] createProposal(List<Item> items, String replacedWord, int offset) {
        // Null, not an empty array, when nothing matches.
        ICompletionProposal[] results = null;
        // create proposal table
        if (items != null && items.size() != 0) {
            results = items.stream()
                    // ---- Mapping elements tests---
                    .map(i -> {
                        return createProposal(i, replacedWord, offset);
                    })
                    // ---- Sort
                    .sorted(new ICompletionProposalComparator())
                    // ---- Output array ----
                    .toArray(i -> new ICompletionProposal[i]);
        }
        return results;
    }

    /**
     * Test if given character is correct.
     *
     * @param c
     * @return
     */
    protected boolean checkCharacter(char c) {
        // Characters that belong to the word before the caret: identifier parts plus '.', '@', '/'
        // and '"'. Any other character ends the backward scan.
        if (Character.isJavaIdentifierPart(c) || c == '.' || c == '@' || c == '/' || c == '"') {
            return true;
        }
        return false;
    }

    /******************************
     * IContentAssistProcessor impl *
     ******************************/

    /**
     * @param viewer
     * @param offset
     * @return
     * @see IContentAssistProcessor#computeCompletionProposals(ITextViewer, int)
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        ICompletionProposal[] results = null;
        // get viewer document
        final IDocument document = viewer.getDocument();
        // find the end of first word
        int currentOffset = offset - 1;
        StringBuilder currWord = new StringBuilder();
        char currChar;
        try {
            // Scans backwards from the character before the caret and prepends each one, stopping
            // at a non-word character or the start of the document. For "select myDB.sa|" the word
            // is "myDB.sa".
            while (currentOffset >= 0 && checkCharacter(currChar = document.getChar(currentOffset))) {
                currWord.insert(0, currChar);
                currentOffset--;
            }
            // The replacement starts at offset minus the word length, so accepting a proposal
            // replaces the whole typed word.
            String wordText = currWord.toString();
            // Only the first '.' splits the word; in "a.b.c" the column prefix is "b.c".
            int datastoreSeparatorIndex = wordText.indexOf('.');
            List<Item> availableItems = getAvailableItems(wordText, datastoreSeparatorIndex);
            // create list of candidates
            results = createProposal(availableItems, wordText, offset - currWord.length());
        } catch (BadLocationException e) {
            // The error is logged and null is returned, which shows no proposals.
            StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.zenriza.ui.sql", e.getMessage(), e), StatusManager.LOG); //$NON-NLS-1$ 
        }

        return results;
    }

    /**
     * @param viewer
     * @param offset
     * @return
     * @see IContentAssistProcessor#computeContextInformation(ITextViewer, int)
     */
    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        // This processor offers no context information.
        return null;
    }

    /**
     * @return
     * @see IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return activationChars;
    }

    /**
     * @return
     * @see IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    /**
     * @return
     * @see IContentAssistProcessor#getErrorMessage()
     */
    @Override
    public String getErrorMessage() {
        return null;
    }

    /**
     * @return
     * @see IContentAssistProcessor#getContextInformationValidator()
     */
    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

}
