/*
 * Shows tables in a RecyclerView and narrows them by a text search. It keeps two lists: allTables
 * as the source and filteredTables as what is shown, and every count and bind reads the shown
 * list. The filter builds a new list from allTables on Filter's worker thread, then publishResults
 * swaps it in on the UI thread, refreshes the view and reports the match count to an optional
 * listener. A tap on a tile is passed to the click listener given at construction.
 */
package com.lorvito.it.yogapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<TableAdapter.TableViewHolder> implements Filterable {

    private final List<Table> allTables; // All items (for filtering)
    private List<Table> filteredTables; // Filtered items (for display)
    private final OnTableClickListener onTableClickListener;
    private OnFilterResultListener onFilterResultListener;
    
    public interface OnFilterResultListener {
        void onFilterResult(int count);
    }

    public interface OnTableClickListener {
        void onTableClick(Table table);
    }

    public TableAdapter(List<Table> tables, OnTableClickListener onTableClickListener) {
        // Both lists are separate copies of the caller's list, so later changes to that list do
        // not reach the adapter.
        this.allTables = new ArrayList<>(tables);
        this.filteredTables = new ArrayList<>(tables);
        this.onTableClickListener = onTableClickListener;
    }
    
    public void setOnFilterResultListener(OnFilterResultListener listener) {
        this.onFilterResultListener = listener;
    }
    
    /**
     * Replaces the source data with the currently displayed items
     */
    public void notifyDataSetRefreshed() {
        // This works only because filteredTables is never the same object as allTables: the
        // constructor and both filter branches always make new lists. The current search result
        // becomes the new source, so with 10 tables and 3 matches, clearing the search later shows
        // only those 3.
        allTables.clear();
        allTables.addAll(filteredTables);
        // Reset filtered list to match source data
        filteredTables = new ArrayList<>(allTables);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_tile, parent, false);
        return new TableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TableViewHolder holder, int position) {
        Table table = filteredTables.get(position);
        holder.bind(table, onTableClickListener);
    }

    @Override
    public int getItemCount() {
        return filteredTables.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                
                // An empty or null search copies the whole source, so clearing the search box
                // shows every table again.
                if (constraint == null || constraint.length() == 0) {
                    // No search term - show all data
                    results.values = new ArrayList<>(allTables);
                    results.count = allTables.size();
                } else {
                    // Filter by search term (case-insensitive)
                    String searchTerm = constraint.toString().toLowerCase().trim();
                    List<Table> filtered = new ArrayList<>();
                    
                    for (Table table : allTables) {
                        // Search in name, accno, or table number
                        boolean matches = false;
                        
                        // A table matches if its name, account number or table number contains the
                        // term; null fields are skipped, and the KOT number is not searched.
                        if (table.getName() != null && table.getName().toLowerCase().contains(searchTerm)) {
                            matches = true;
                        }
                        if (table.getAccno() != null && table.getAccno().toLowerCase().contains(searchTerm)) {
                            matches = true;
                        }
                        if (table.getTableNumber() != null && table.getTableNumber().toLowerCase().contains(searchTerm)) {
                            matches = true;
                        }
                        
                        if (matches) {
                            filtered.add(table);
                        }
                    }
                    
                    results.values = filtered;
                    results.count = filtered.size();
                }
                
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast holds because performFiltering always stores a List<Table> in
                // values.
                filteredTables = (List<Table>) results.values;
                notifyDataSetChanged();
                
                // Notify listener about filter result count
                if (onFilterResultListener != null) {
                    // The count given is the shown size, which may be 0.
                    onFilterResultListener.onFilterResult(filteredTables.size());
                }
            }
        };
    }

    static class TableViewHolder extends RecyclerView.ViewHolder {

        private final TextView tableNameTextView;
        private final TextView tableAccnoTextView;
        private final TextView tableNumberTextView;
        private final TextView tableNoValueTextView;

        public TableViewHolder(@NonNull View itemView) {
            super(itemView);
            tableNameTextView = itemView.findViewById(R.id.tableNameTextView);
            tableAccnoTextView = itemView.findViewById(R.id.tableAccnoTextView);
            tableNumberTextView = itemView.findViewById(R.id.tableNumberTextView);
            tableNoValueTextView = itemView.findViewById(R.id.tableNoValueTextView);
        }

        public void bind(final Table table, final OnTableClickListener onTableClickListener) {
            tableAccnoTextView.setText(table.getAccno());
            tableNameTextView.setText(table.getName());
            tableNumberTextView.setText("KOT: " + table.getNumber());
            // A null or empty table number is shown as a dash instead of a blank.
            tableNoValueTextView.setText(table.getTableNumber() != null && !table.getTableNumber().isEmpty() 
                ? table.getTableNumber() : "—");
            // The listener is set again at every bind, so a recycled view reports the table it now
            // shows; the click listener passed to the adapter must not be null.
            itemView.setOnClickListener(v -> onTableClickListener.onTableClick(table));
        }
    }
}
